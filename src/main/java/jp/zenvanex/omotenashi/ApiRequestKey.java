/*
 * Holds the string names used as request parameter keys, gathered in one non-instantiable class so
 * every caller uses the same spelling.
 */
package jp.zenvanex.omotenashi;

final class ApiRequestKey {
    public static final String APP_VIEWER_ID   = "APP_VIEWER_ID";
    public static final String SHOW_ID         = "SHOW_ID";
    public static final String SIZE_TYPE       = "SIZE_TYPE";
    public static final String AD_TYPE         = "AD_TYPE";
    /**
     * The constant name and its value differ here: the key actually sent is DISP_TYPE.
     */
    public static final String DISPLAY_TYPE    = "DISP_TYPE";
    public static final String POSITION        = "POSITION";
    public static final String EVENT_ID        = "EVENT_ID";
    public static final String DEVICE_INFO     = "DEVICE_INFO";
    public static final String IP_ADDRESS      = "IP_ADDRESS";
    public static final String SCREEN_SIZE     = "SCREEN_SIZE";
    public static final String OS              = "OS";
    public static final String OS_VERSION      = "OS_VERSION";
    public static final String CARRIER         = "CARRIER";
    public static final String DEVICE_MODEL    = "DEVICE_MODEL";
    /**
     * A private constructor stops instances from being created.
     */
    private ApiRequestKey() {
    }
}
