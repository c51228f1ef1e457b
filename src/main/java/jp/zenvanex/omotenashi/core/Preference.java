/*
 * Holds the SDK's stored settings. AppViewerId and the request-enabled switch live in a
 * SharedPreferences file named after the app package, the notification switch in a separate
 * fixed-name file, and the sandbox flag only in memory. Getters look the file up again on each
 * call and setters write with apply(), so a value set in the process is seen by the next read.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.InvalidParameterException;

/**
 * このクラス内で直接SharedPreferenceにアクセスすること
 * 他のインスタンスから直接SharedPreferenceにアクセスしないこと
 */
public class Preference {
    /**
     * AppViewerId保存用Preferenceキー
     */
    private static final String KEY_APP_VIEWER_ID = "OMOTENASHI_APP_VIEWER_ID";

    /**
     * リクエスト送信可否設定用Preferenceキー
     */
    private static final String KEY_REQUEST_ENABLED = "OMOTENASHI_API_REQUEST_ENABLED";

    /**
     * リクエストサンドボックス設定
     */
    private boolean mIsSandbox;

    /**
     * 通知送信可否設定用Preferenceキー
     */
    private static final String KEY_NOTIFICATIONS_ENABLED = "notificationsEnabled";

    /**
     * 通知送信可否設定用のファイル名
     */
    private static final String PREFERENCES_NAME_FELLO = "com_unicon_ltd_konect_sdk_push";


    @NonNull
    private final Context mContext;

    /**
     * [重要]
     * ソースコード内でのインスタンスは {@link Component#getPreference()} のみとし、
     * インナークラス・ネストクラス等でも時系列を担保するよう徹底すること。
     */
    Preference(@NonNull Context context) {
        // Only the context is kept; the SharedPreferences objects are fetched from it again on
        // each access.
        mContext = context;
    }

    // ++++++++++++++++++++ sandbox ++++++++++++++++++++

    /**
     * サンドボックスの指定
     * @param isSandbox サンドボックス指定
     */
    public void setSandbox(boolean isSandbox) {
        // Kept only in this field, so it is not persisted and starts false in a new instance.
        this.mIsSandbox = isSandbox;
    }

    /**
     * サンドボックス設定を取得できる
     * @return サンドボックス設定値
     */
    public boolean isSandbox() {
        return mIsSandbox;
    }

    // ++++++++ AppViewerId (KEY_APP_VIEWER_ID) ++++++++

    /**
     * AppViewerId を取得する。
     *
     * @return SharedPreferenceに保存されているAppViewerId
     */
    @NonNull
    public String getAppViewerId() {
        final String deviceId = getAppSharedPreferences().getString(KEY_APP_VIEWER_ID, null);
        // A missing entry becomes an empty string, so callers test isEmpty() rather than null, as
        // the wait task and the header builder do.
        return (deviceId == null) ? "" : deviceId;
    }

    /**
     * AppViewerId をSharedPreferenceに保存する。
     */
    public void setAppViewerId(@Nullable String appViewerId) {
        // Null or empty input throws InvalidParameterException, an unchecked exception, so the
        // call fails instead of storing an empty value.
        if (appViewerId == null || appViewerId.isEmpty()) {
            OmoteLog.e("AppViewerId が null または空なので SharedPreference に書き込みません。");
            throw new InvalidParameterException("AppViewerId が null または空なので SharedPreference に書き込みません。");
        }

        OmoteLog.i("AppViewerId[%s] を SharedPreference に書き込みます。", appViewerId);
        // apply() updates the in-memory copy at once and writes to disk in the background, so
        // tasks polling getAppViewerId see the new value right away.
        getAppSharedPreferences().edit().putString(KEY_APP_VIEWER_ID, appViewerId).apply();
    }

    /**
     * SharedPreferenceに保存されているAppViewerIdを削除。
     */
    public void deleteAppViewerId() {
        OmoteLog.i("AppViewerId を SharedPreference から削除します。");
        // After removal getAppViewerId returns an empty string again, so conversion-waiting tasks
        // block until a new ID is set.
        getAppSharedPreferences().edit().remove(KEY_APP_VIEWER_ID).apply();
    }


    // +++++++ Request Enabled (KEY_REQUEST_ENABLED) ++++++++

    /**
     * リクエスト送信可否を取得する。
     *
     * @return 成否フラグ
     */
    public boolean isRequestEnabled() {
        // Defaults to true, so requests are allowed until something turns them off.
        return getAppSharedPreferences().getBoolean(KEY_REQUEST_ENABLED, true);
    }

    /**
     * リクエスト送信可否をセットする
     *
     * @param status 有効化する・しない
     */
    public void setRequestEnabled(boolean status) {
        getAppSharedPreferences().edit().putBoolean(KEY_REQUEST_ENABLED, status).apply();

        OmoteLog.i("Omotenashi 通信の設定を %s に切り替えました。", (status ? "ON" : "OFF"));
    }

    @NonNull
    private SharedPreferences getAppSharedPreferences() {
        // The file is named by the package name and opened with MODE_PRIVATE, making it private to
        // this app.
        return mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    }

    // +++++++ Notification Enabled (KEY_NOTIFICATIONS_ENABLED) ++++++++

    /**
     * 通知可否をセットする
     *
     * @param notificationsEnabled true:許可する、false:許可しない
     */
    public void setNotificationsEnabled(boolean notificationsEnabled) {
        getFelloSharedPreferences()
                .edit()
                .putBoolean(KEY_NOTIFICATIONS_ENABLED, notificationsEnabled)
                .apply();
    }

    /**
     * プッシュ通知が許可されているか？
     *
     * @return 許可されているか否か
     */
    public boolean isNotificationsEnabled() {
        // Defaults to true when the key has never been written.
        return getFelloSharedPreferences().getBoolean(KEY_NOTIFICATIONS_ENABLED, true);
    }

    @NonNull
    private SharedPreferences getFelloSharedPreferences() {
        // Kept apart from the package-named file; only the notification switch is read or written
        // here.
        return mContext.getSharedPreferences(PREFERENCES_NAME_FELLO, Context.MODE_PRIVATE);
    }
}
