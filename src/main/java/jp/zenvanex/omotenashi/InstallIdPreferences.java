/*
 * Non-instantiable holder for a fixed replacement string for install IDs.
 */
package jp.zenvanex.omotenashi;

final class InstallIdPreferences {

    /**
     * Install ID の代替文字列
     */
    public static final String STABLE_INSTALL_ID = "AA0000000000";

    private InstallIdPreferences() {}
}
