/*
 * Stores an on/off switch for API communication in the app's private SharedPreferences file, which
 * is named after the package name and reached through the Component context, so Component.setUp
 * must run before either method.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

class ApiRequestMode {
    private static final String KEY = "OMOTENASHI_API_REQUEST_ENABLED";

    private ApiRequestMode() {}

    public static boolean isEnabled() {
        // The switch reads as on until setEnabled(false) has been stored.
        return getPreference()
                .getBoolean(KEY, true);
    }

    public static void setEnabled(boolean enabled) {
        getPreference()
                .edit()
                .putBoolean(KEY, enabled)
                .apply();
        OmoteLog.i("Omotenashi 通信の設定を %s に切り替えました。", (enabled ? "ON" : "OFF"));
    }

    @NonNull
    private static SharedPreferences getPreference() {
        Context context = Component.getInstance().getContext();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
