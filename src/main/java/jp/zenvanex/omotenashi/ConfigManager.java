/*
 * Chooses the Config implementation by a static flag: getDefaultConfig returns a new DebugConfig
 * when the flag is set, otherwise a new DefaultConfig.
 */
package jp.zenvanex.omotenashi;

class ConfigManager {
    private static boolean sIsModeDebug = false;

    public static Config getDefaultConfig() {
        if (sIsModeDebug) {
            return new DebugConfig();
        }
        return new DefaultConfig();
    }

    public static void setModeDebug(boolean isDebug) {
        sIsModeDebug = isDebug;
    }

    public static boolean isModeDebug() {
        return sIsModeDebug;
    }
}
