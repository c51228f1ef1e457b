/*
 * Keeps the app viewer ID in the package-named private SharedPreferences under a key chosen by the
 * default config's debug flag, so a value written in one mode is not read in the other;
 * Component.setUp must run first.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.security.InvalidParameterException;

final class AppViewerIdPreference {
    public static void set(@Nullable String appViewerId) {
        // Null or empty input is logged and rejected with an exception instead of being stored.
        if (appViewerId == null || appViewerId.isEmpty()) {
            OmoteLog.e("AppViewerId が null または空なので SharedPreference に書き込みません。");
            throw new InvalidParameterException("AppViewerId が null または空なので SharedPreference に書き込みません。");
        }
        OmoteLog.i("AppViewerId[%s] を SharedPreference に書き込みます。", appViewerId);
        getSharedPreference()
                .edit()
                .putString(getKey(), appViewerId)
                .apply();
    }

    @NonNull
    public static String safeGet() {
        // Returns an empty string, never null, when nothing has been stored under the current key.
        return getSharedPreference().getString(getKey(), "");
    }

    public static void delete() {
        OmoteLog.i("AppViewerId を SharedPreference から削除します。");
        getSharedPreference()
                .edit()
                .remove(getKey())
                .apply();
    }

    @NonNull
    private static String getKey() {
        Config config = ConfigManager.getDefaultConfig();
        return config.isDebugMode() ? "OMOTENASHI_APP_VIEWER_ID_DEV" : "OMOTENASHI_APP_VIEWER_ID";
    }

    @NonNull
    private static SharedPreferences getSharedPreference() {
        Context context = Component.getInstance().getContext();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
