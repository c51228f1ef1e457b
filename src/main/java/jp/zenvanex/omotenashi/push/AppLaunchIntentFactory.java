/*
 * Packs notification data into a Bundle of five string extras (action, id, message, extra,
 * envelop) for opening the app. The two public overloads map a remote or a local model onto the
 * private builder. AppLauncherActivity later reads action, extra and envelop by these same key
 * names.
 */
package jp.zenvanex.omotenashi.push;

import android.os.Bundle;

import androidx.annotation.NonNull;

import org.json.JSONObject;

final class AppLaunchIntentFactory {

    private static final String EXTRA_KEY_ID = "id";
    private static final String EXTRA_KEY_ACTION = "action";
    private static final String EXTRA_KEY_EXTRA = "extra";
    private static final String EXTRA_KEY_MESSAGE = "message";
    private static final String EXTRA_KEY_ENVELOP = "envelop";

    private AppLaunchIntentFactory() {
    }

    @NonNull
    public static Bundle createBundleExtra(@NonNull PushRemoteDataModel model) {
        // A remote push always gets LAUNCH_FROM_REMOTE_NOTIFICATION, and both extra and envelop
        // carry the same JSON text from getJsonData.
        return createBundleExtra(
                NotificationAction.LAUNCH_FROM_REMOTE_NOTIFICATION,
                model.getMessageId(),
                model.getMessage(),
                model.getJsonData().toString(),
                model.getJsonData()
        );
    }

    @NonNull
    public static Bundle createBundleExtra(@NonNull String action, @NonNull PushLocalDataModel model) {
        // For a local notification the caller supplies the action, and extra comes from the
        // model's own extra string rather than from its JSON.
        return createBundleExtra(
                action,
                model.getId(),
                model.getMessage(),
                model.getExtraString(),
                model.getJsonData()
        );
    }

    private static Bundle createBundleExtra(@NonNull String action, @NonNull String id, @NonNull String message, @NonNull String extra, @NonNull JSONObject envelop) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_ACTION, action);
        bundle.putString(EXTRA_KEY_ID, id);
        bundle.putString(EXTRA_KEY_MESSAGE, message);
        bundle.putString(EXTRA_KEY_EXTRA, extra);
        // The JSON object is stored as its string form, so readers get text and must parse it
        // again.
        bundle.putString(EXTRA_KEY_ENVELOP, envelop.toString());

        return bundle;
    }
}
