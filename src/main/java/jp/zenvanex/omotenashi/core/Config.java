/*
 * Reads the application's manifest meta-data bundle once, at construction, and serves SDK settings
 * from it. Every getter goes through getMetaDataValue, which first checks the values stored by
 * setDebugMetaData while debug mode is on. A manifest without meta-data makes construction throw
 * IllegalStateException. A failed package lookup falls back to an empty bundle. App ID and option
 * values have their prefixes removed before they are returned.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK の設定情報です。<br>
 * SDK 内部では AndroidManifest.xml の &lt;meta-data&gt; で定義された値を元に、
 * サーバのエンドポイントなどの設定をまとめて保持しています。
 */
class Config {
    // For Manifest XML
    private static final String KEY_APP_ID = "OMOTENASHI_SDK_APP_ID";
    private static final String KEY_APP_OPTIONS = "OMOTENASHI_SDK_APP_OPTIONS";
    private static final String KEY_APP_SALT = "OMOTENASHI_SDK_APP_SALT";
    private static final String KEY_DEV_SERVER_URL = "DEV_OMOTENASHI_SDK_SERVER_URL";

    // For APP ID
    private static final String PREFIX_APP_ID = "appid_";
    /**
     * String.replace removes every occurrence of a prefix, not only a leading one, so appid_X1
     * becomes X1.
     */
    private static final String PREFIX_APP_OPTION = "opt_";

    private @NonNull final Bundle mMetaData;
    private @NonNull final Map<String, String> mDebugMetaData;
    /**
     * Starts false, so debug overrides are ignored until setModeDebug(true) is called.
     */
    private boolean mIsModeDebug;

    Config(@NonNull final Context context) {
        mMetaData = getAndroidManifestMetaData(context);
        mDebugMetaData = new HashMap<>();
    }

    @NonNull
    private Bundle getAndroidManifestMetaData(@NonNull final Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData == null) {
                throw new IllegalStateException("AndroidManifest.xml: <meta-data> is missing in <application>...</application>");
            }
            return ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            OmoteLog.e("Cannot get ApplicationInfo");
        }
        // ApplicationInfo が取得できない場合は空の設定を使用する
        return new Bundle();
    }

    @NonNull
    String getAppId() {
        String appId = this.getMetaDataValue(KEY_APP_ID, "");
        // A missing ID is only logged, not thrown, so callers receive an empty string.
        if (TextUtils.isEmpty(appId)) {
            OmoteLog.e("%s is not defined in AndroidManifest.xml.", KEY_APP_ID);
        }
        return appId.replace(PREFIX_APP_ID, "");
    }

    @NonNull
    String getAppOption() {
        String appOpt = this.getMetaDataValue(KEY_APP_OPTIONS, "");
        if (TextUtils.isEmpty(appOpt)) {
            OmoteLog.e("%s is not defined in AndroidManifest.xml.", KEY_APP_OPTIONS);
        }
        return appOpt.replace(PREFIX_APP_OPTION, "");
    }

    @NonNull
    String getAppSalt() {
        return this.getMetaDataValue(KEY_APP_SALT, "");
    }

    /**
     * Omotenashi サーバの URL（文字列）を返します。
     *
     * AndroidManifest.xml に DEV_OMOTENASHI_SDK_SERVER_URL が指定されている場合はその値を使用します。
     * 無ければ標準の値を使用します。
     *
     * @return サーバの URL
     */
    @NonNull
    String getServerUrlString() {
        // A null default separates an absent key from a present one: a key that is present but set
        // to an empty value is returned as is, and only an absent key selects the built-in URL.
        String serverUrlString = this.getMetaDataValue(KEY_DEV_SERVER_URL, null);
        return (serverUrlString != null)? serverUrlString: "https://sdk-server.example/api/v1";
    }

    @Nullable
    private String getMetaDataValue(@NonNull final String key, @Nullable final String defaultValue) {
        // The override map is consulted only in debug mode, and a key that has no override falls
        // through to the manifest value.
        if (this.mIsModeDebug) {
            String debugValue = this.mDebugMetaData.get(key);
            if (debugValue != null) {
                return debugValue;
            }
        }
        return this.mMetaData.getString(key, defaultValue);
    }

    /**
     * meta-data における設定をテストのためにデバッグモード時に上書きします。
     * @param key meta-data で定義された設定の key
     * @param value 上書きする値の string
     */
    public void setDebugMetaData(@NonNull final String key, @NonNull final String value) {
        // Overrides are stored even while debug mode is off and take effect only once it is turned
        // on.
        this.mDebugMetaData.put(key, value);
    }

    /**
     * デバッグモードで上書きした設定をクリアして meta-data の値に戻します。
     */
    public void resetDebugMetaData() {
        this.mDebugMetaData.clear();
    }

    public boolean isModeDebug() { return mIsModeDebug;}

    public void setModeDebug(boolean isModeDebug) { this.mIsModeDebug = isModeDebug; }
}
