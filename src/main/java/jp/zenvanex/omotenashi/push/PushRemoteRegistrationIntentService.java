/*
 * Fetches a push registration token for the configured sender ID on the IntentService worker
 * thread and passes it, with the country from the intent, to PushInternal. Build the intent with
 * createIntent so the country extra is set. Registration also requires the configured launch
 * activity to resolve to a class.
 */
package jp.zenvanex.omotenashi.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import jp.zenvanex.omotenashi.OmoteLog;

public class PushRemoteRegistrationIntentService extends IntentService
{
  private static final String INTENT_EXTRA_KEY_COUNTRY = "country";

  @NonNull
  public static Intent createIntent(@NonNull Context context, @NonNull String aCountry)
  {
    Intent intent = new Intent(context, PushRemoteRegistrationIntentService.class);
    intent.putExtra(INTENT_EXTRA_KEY_COUNTRY, aCountry);
    return intent;
  }

  public PushRemoteRegistrationIntentService()
  {
    super(PushRemoteRegistrationIntentService.class.getName());
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // The system can redeliver a null intent after restarting the service, and then nothing is
    // registered.
    if (intent == null)
    {
      OmoteLog.w("Registration failed. Intent was null, Perhaps PushRemoteRegistrationIntentService restarted..."); return;
    }

    OmoteLog.i("%s %s", PushRemoteRegistrationIntentService.class.getName(), "Start IntentService.");
    String country = intent.getStringExtra(INTENT_EXTRA_KEY_COUNTRY);
    try
    {
      InstanceID instanceID = InstanceID.getInstance(this);
      ConfigModel model = new ConfigModel(getApplicationContext());
      // getToken blocks on network I/O, so it runs here on the worker thread; an IOException skips
      // the activity check and the onRegistered callback.
      String token = instanceID.getToken(model.getSenderId(), "GCM", null);
      // A missing activity class throws IllegalStateException before onRegistered, and the
      // IOException catch does not handle it.
      checkLaunchActivity(model.getLaunchActivity(), "OMOTENASHI_PUSH_LAUNCH_ACTIVITY");

      PushInternal.getInstance().onRegistered(getApplicationContext(), token, country);
      // Only the token length is logged, never the token itself.
      OmoteLog.i("%s Registration Token (%d bytes)", PushRemoteRegistrationIntentService.class.getName(), token.length());
    }
    catch (IOException ex)
    {
      OmoteLog.e("%s %s", PushRemoteRegistrationIntentService.class.getName(), "Registration failed.");
      OmoteLog.printStackTrace(ex);
    }
  }

  // Fails fast when the launch activity configured in the manifest does not exist
  private void checkLaunchActivity(String aActivityName, String aKeyString)
  {
    try
    {
      Class.forName(aActivityName);
    }
    catch (ClassNotFoundException exception)
    {
      throw new IllegalStateException(String.format("AndroidManifest.xml の %s の設定文字列をご確認ください。", aKeyString));
    }
  }
}
