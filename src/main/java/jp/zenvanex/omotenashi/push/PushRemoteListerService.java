/*
 * Receives FCM data messages and turns them into app callbacks and, when suitable, a system
 * notification. onMessageReceived rebuilds a JSON payload from the string map's "message", "v2"
 * and "extra" entries and parses it into a PushRemoteDataModel. It then posts the PushCallback
 * from PushInternal, if one is set, to the main thread in its foreground or background form. A
 * notification is shown only when the message text is non-empty and the app is in the background;
 * it launches AppLauncherActivity with extras built from the model. onNewToken forwards each
 * non-null registration token to PushInternal.
 */
package jp.zenvanex.omotenashi.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.ParseException;
import java.util.Map;

import jp.zenvanex.omotenashi.core.OmoteLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRemoteListerService extends FirebaseMessagingService {

    /**
     * called when refreshes the FCM RegistrationToken
     */
    @Override
    public void onNewToken(@Nullable String registrationToken) {
        super.onNewToken(registrationToken);

        if (registrationToken != null) {
            OmoteLog.i("onNewToken received null string");
            PushInternal.getInstance().registerTokenToOmotenashi(getApplicationContext(), registrationToken);
        }
    }


    /**
     * called when Omotenashi receive a push notification from Firebase server
     */
    @Override
    public void onMessageReceived(@Nullable RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (remoteMessage == null) {
            OmoteLog.i("Firebase onMessageReceived received null");
            return;
        }

        // FCM data values are strings; each of the three keys holds JSON text that is parsed into
        // a nested object below.
        Map<String, String> data = remoteMessage.getData();
        int originalPriority = remoteMessage.getOriginalPriority();
        int priority = remoteMessage.getPriority();
        ConfigModel configModel = new ConfigModel(getApplicationContext());

        OmoteLog.v("Remote Notification Received: %s", data.toString());
        OmoteLog.v("OrigianlPriority: %s  Priority: %s",
                getPriorityString(originalPriority), getPriorityString(priority));

        try {
            String messageData = data.get("message");
            String v2Data = data.get("v2");
            String extraData = data.get("extra");

            // Without "message" nothing is parsed, no callback runs and no notification is shown;
            // "v2" and "extra" are optional.
            if (messageData == null) {
                OmoteLog.e("Remote Notification contains no data.");
                return;
            }

            JSONObject payload = new JSONObject();
            JSONObject messageJson = new JSONObject(data.get("message"));
            payload.put("message", messageJson);

            if (v2Data != null) {
                JSONObject v2Json = new JSONObject(data.get("v2"));
                payload.put("v2", v2Json);
            }

            if (extraData != null) {
                JSONObject extraJson = new JSONObject(data.get("extra"));
                payload.put("extra", extraJson);
            }

            PushRemoteDataModel pushRemoteDataModel = new PushRemoteDataModel(payload);
            // Foreground state is read once here, so the callback choice and the notification
            // decision below agree even though the callback runs later.
            boolean isAppForeground = AppForegroundDetector.isAppForeground(getApplicationContext());

            PushCallback callback = PushInternal.getInstance().getCallback();
            if (callback != null) {
                // Posting to the main looper makes the callback run on the main thread whatever
                // thread delivers the message. It is posted before the silent check, so silent
                // pushes still reach it.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isAppForeground) {
                        callback.onRemoteNotificationReceivedInForeground(pushRemoteDataModel);
                    } else {
                        callback.onRemoteNotificationReceivedInBackground(pushRemoteDataModel);
                    }
                });
            } else {
                OmoteLog.v("PushInternal is not initialized.");
            }

            // If the "message" field is empty, it means the type of data is silent push.
            // In this case, there is no need to show a notification.
            if (TextUtils.isEmpty(messageJson.getString("message"))) {
                OmoteLog.v("type of this Remote Notification is silent.");
                return;
            }

            // In the foreground the app learns of the push only through the callback.
            if (isAppForeground) {
                return;
            }

            Context context = getApplicationContext();

            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(),
                    AppLauncherActivity.class.getCanonicalName());
            intent.setAction("jp.co.zenvanex.sdk.launch_from_remote_notification");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Starts the launcher activity in a task; if it is already running there, activities
            // above it are cleared and the existing instance is reused.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtras(AppLaunchIntentFactory.createBundleExtra(pushRemoteDataModel));

            new PushRemoteNotifier(context, pushRemoteDataModel, intent).show(configModel);
        } catch (JSONException | ParseException e) {
            OmoteLog.printStackTrace(e);
        }
    }


    private String getPriorityString(int priority) {
        switch (priority) {
            case RemoteMessage.PRIORITY_HIGH:
                return "PRIORITY_HIGH";
            case RemoteMessage.PRIORITY_NORMAL:
                return "PRIORITY_NORMAL";
            default:
                return "PRIORITY_UNKNOWN";
        }
    }
}
