package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

/**
 * Reader class for config value related to application.<br>
 */
final class ConfigReader {
    /**
     * Getter for app id of Omotenashi.<br>
     * Used some API(e.g Registration).
     * @return App id of Omotenashi.
     */
    @NonNull
    public String getAppId() {
        // Returns "" when the meta-data is missing, so callers must handle an empty id.
        String appId = mConfig.get("OMOTENASHI_SDK_APP_ID");
        if (appId == null) {
            OmoteLog.e("%s is not defined in AndroidManifest.xml.", "OMOTENASHI_SDK_APP_ID");
            return "";
        }
        // Removes every occurrence of the prefix, not only a leading one. For example, "appid_123"
        // becomes "123".
        return appId.replace(PREFIX_APP_ID, "");
    }

    /**
     * Getter for app options of Omotenashi.<br>
     * This is a flag whether the app is for development.<br>
     * Used some API(e.g Registration).
     * @return App options of Omotenashi.
     */
    @NonNull
    public String getAppOptions() {
        // Same contract as getAppId: "" when the value is missing.
        String options = mConfig.get("OMOTENASHI_SDK_APP_OPTIONS");
        if (options == null) {
            OmoteLog.e("%s is not defined in AndroidManifest.xml.", "OMOTENASHI_SDK_APP_OPTIONS");
            return "";
        }
        // For example, "opt_dev" becomes "dev".
        return options.replace(PREFIX_APP_OPTION, "");
    }

    /**
     * Constructor.<br>
     */
    public ConfigReader(@NonNull Config config) {
        mConfig = config;
    }

    /**
     * Prefix for app id.
     */
    private static final String PREFIX_APP_ID = "appid_";

    /**
     * Prefix of app options. e.g. opt_dev
     */
    private static final String PREFIX_APP_OPTION = "opt_";

    /**
     * Config object for accessing values.
     */
    @NonNull
    private final Config mConfig;
}
