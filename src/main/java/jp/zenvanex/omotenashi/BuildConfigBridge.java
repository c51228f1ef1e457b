/*
 * Build-time constants exposed as public fields: application ID, build type, flavor, version code
 * and name, edition name, debug flag, and the staging and production API base URLs.
 */
package jp.zenvanex.omotenashi;

public final class BuildConfigBridge {
    public static final String APPLICATION_ID = "jp.zenvanex.omotenashi.unity";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "push";
    public static final int VERSION_CODE = 42000;
    public static final String VERSION_NAME = "4.20.0";
    public static final String SERVER_URL_STG = "https://stg-omotenashi.zenvanex.jp/api/v1";
    public static final String SERVER_URL_PROD = "https://omotenashi.zenvanex.jp/api/v1";
    public static final String EDITION_NAME = "P";
    public static final boolean DEBUG = false;
}
