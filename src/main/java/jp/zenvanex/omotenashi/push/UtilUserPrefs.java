package jp.zenvanex.omotenashi.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import jp.zenvanex.omotenashi.core.EventApiListener;
import jp.zenvanex.omotenashi.core.Omotenashi;

/**
 * Provides util methods to handle push preferences.
 */
class UtilUserPrefs {
    private static final String PREFERENCE_KEY_NOTIFICATIONSENABLED = "notificationsEnabled";
    private static final String PREFERENCE_KEY_ISPUSHSANDBOX = "isPushSandbox";
    /**
     * All push preferences share this one private preferences file; changing the name loses
     * previously stored values.
     */
    private final String _prefix = "com_unicon_ltd_konect_sdk_push";
    private Context _context;

    public UtilUserPrefs(@NonNull Context context) {
        _context = context;
    }

    /**
     * Sets push notification setting whether enabled or not.
     *
     * @param enabled true to enable push notification
     */
    public void setNotificationsEnabled(boolean enabled) {
        SharedPreferences sharedPreferences = _context.getSharedPreferences(_prefix, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFERENCE_KEY_NOTIFICATIONSENABLED, enabled);
        editor.apply();
        // The server is notified after the local value is stored, so the stored setting changes
        // even if the request fails; the callback only reports the outcome. The sandbox flag is
        // read from preferences at this moment.
        Omotenashi.sendIsEnablePush(enabled, isPushSandbox(), new EventApiListener() {
            @Override
            public void onRequestResult(boolean isSuccess) {
                // The callback is looked up when the result arrives, not when the request is sent,
                // and is skipped when none is registered.
                PushCallback callback = PushInternal.getInstance().getCallback();
                if(callback != null) {
                    callback.onNotificationEnableChanged(PushCallback.Result.getResult(isSuccess));
                }
            }
        });
    }

    /**
     * Returns whether push notification setting is enabled or not.
     *
     * @return true if enables push notification
     */
    public boolean isNotificationsEnabled() {
        SharedPreferences sharedPreferences = _context.getSharedPreferences(_prefix, Context.MODE_PRIVATE);
        // Defaults to true, so notifications count as enabled until setNotificationsEnabled(false)
        // has been stored.
        return sharedPreferences.getBoolean(PREFERENCE_KEY_NOTIFICATIONSENABLED, true);
    }

    /**
     * Sets true if Push Sandbox Mode is enabled.
     * @param isSandboxMode Whether push sandbox request or not.
     */
    public void setIsPushSandbox(boolean isSandboxMode) {
        SharedPreferences sharedPreferences = _context.getSharedPreferences(_prefix, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFERENCE_KEY_ISPUSHSANDBOX, isSandboxMode);
        editor.apply();
    }

    /**
     * Returns stored sandbox mode for push notification.
     * @return true if sandbox mode is specified.
     */
    public boolean isPushSandbox() {
        SharedPreferences sharedPreferences = _context.getSharedPreferences(_prefix, Context.MODE_PRIVATE);
        // Defaults to false, so requests are non-sandbox until setIsPushSandbox(true) has been
        // stored.
        return sharedPreferences.getBoolean(PREFERENCE_KEY_ISPUSHSANDBOX, false);
    }
}
