/*
 * Activity opened from a notification that records the incoming intent. On resume it starts the
 * app's configured launch activity in a new task and finishes itself. The new intent carries the
 * received extra for remote notifications or envelop for local ones, chosen from the received
 * action string. IntentHolder is a process-wide singleton that holds the received intent between
 * onCreate and onResume.
 */
package jp.zenvanex.omotenashi.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.zenvanex.omotenashi.core.OmoteLog;

public class AppLauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // intent in Activity will be updated by the last intent launched
        // so get intent from intent received, and store it globally
        IntentHolder.getInstance().setIntent(getIntent());
        OmoteLog.v("AppLauncherActivity onCreate (Intent = %s)", getIntent().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent newIntent = new Intent();
        newIntent.setAction(Intent.ACTION_MAIN);
        // ConfigModel is rebuilt here on each resume, so the activity name comes from manifest
        // meta-data or from the launcher lookup, and construction throws if neither yields one.
        String launchActivity = new ConfigModel(getApplicationContext()).getLaunchActivityName();
        newIntent.setClassName(getApplicationContext().getPackageName(), launchActivity);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent receivedIntent = IntentHolder.getInstance().getIntent();
        // When no intent was stored, or the action maps to neither type, the app is launched with
        // no payload extras.
        if (receivedIntent != null) {
            NotificationType.Type targetNotificationType = NotificationType.getNotificationTypeFromAction(receivedIntent.getStringExtra("action"));
            if (targetNotificationType == NotificationType.Type.Remote) {
                if (receivedIntent.hasExtra("extra")) {
                    newIntent.putExtra("extra", receivedIntent.getStringExtra("extra"));
                }
            } else if (targetNotificationType == NotificationType.Type.Local) {
                if (receivedIntent.hasExtra("envelop")) {
                    newIntent.putExtra("envelop", receivedIntent.getStringExtra("envelop"));
                }
            }
        }

        startActivity(newIntent);
        finish();
    }

    static class IntentHolder {

        /**
         * Holder is loaded only on the first getInstance call, and class initialization makes that
         * single creation thread-safe.
         */
        private static class Holder {

            private static final IntentHolder sInstance = new IntentHolder();
        }

        @Nullable
        private Intent mIntent;

        @NonNull
        public static IntentHolder getInstance() {
            return Holder.sInstance;
        }

        /**
         * Returns a clone and clears the stored intent, so a second call returns null until
         * setIntent runs again.
         */
        @Nullable
        public Intent popIntent() {
            if (mIntent == null) {
                return null;
            }
            Intent returnIntent = (Intent) mIntent.clone();
            mIntent = null;
            return returnIntent;
        }

        public void setIntent(@NonNull Intent intent) {
            mIntent = intent;
        }

        @Nullable
        public Intent getIntent() {
            return mIntent;
        }
    }
}
