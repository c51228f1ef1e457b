/*
 * When the instance ID token is refreshed, runs the default handling and then starts the
 * registration service to fetch a new token.
 */
package jp.zenvanex.omotenashi.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PushRemoteInstanceIDListerService extends InstanceIDListenerService
{
  @Override
  public void onTokenRefresh()
  {
    super.onTokenRefresh();
    // No country extra is set here, so the registration service reads a null country.
    Intent intent = new Intent(this, PushRemoteRegistrationIntentService.class);
    startService(intent);
  }
}
