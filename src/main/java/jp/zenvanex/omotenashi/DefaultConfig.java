/*
 * Looks up string config values, first in the application's manifest meta-data and then in a
 * static map filled by set. The ApplicationInfo and each non-null meta-data value read are cached
 * in static fields shared by all instances, so meta-data is effectively read once per process.
 * Debug mode is also a static flag, so setDebugMode on one instance affects every instance.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DefaultConfig implements Config {
    /**
     * Cached information for config values.
     */
    @Nullable
    private static ApplicationInfo mCachedInfo = null;

    /**
     * Cached meta-data as Map for faster access to values.
     */
    @NonNull
    private static final Map<String, String> mCachedPair = new ConcurrentHashMap<>();

    private static boolean sIsDebugMode = false;

    /**
     * ConcurrentHashMap rejects null keys and values, so set must receive non-null arguments.
     */
    private static final Map<String, String> sDefaultValues = new ConcurrentHashMap<String, String>() {
        private static final long serialVersionUID = 6137533681099709619L;
    };

    /**
     * Get config value as String type.
     * @param key Identifier.
     * @return Value or null.
     */
    @Override
    @Nullable
    public String get(@NonNull String key) {
        // ManifestのMetaDataを取得しに行く && 設定値として返す
        String ret = getFromManifest(key);
        // Manifest values take precedence: a key present in both places returns the manifest
        // value.
        if (ret != null) {
            return ret;
        }

        ret = sDefaultValues.get(key);
        return ret;
    }

    @Override
    public void set(@NonNull String key, @NonNull String value) {
        sDefaultValues.put(key, value);
    }

    /**
     * Get config value as String type from the element of meta data.<br>
     * @param key Identifier.
     * @return Value or null.
     */
    @Nullable
    private String getFromManifest(@NonNull String key) {
        // マニフェストのMetaDataは事前にComponentにセットされたContextから取れる
        Context context = Component.getInstance().getContext();

        try {
            // The ApplicationInfo is fetched only on the first call; later calls reuse the cached
            // info.
            if (mCachedInfo == null) {
                mCachedInfo = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            OmoteLog.e(e.getMessage());
        }

        // Missing meta-data makes every lookup throw InvalidSettingException, naming the requested
        // key.
        if (mCachedInfo.metaData == null) {
            throw new InvalidSettingException(key, "AndroidManifest.xml: <meta-data> is missing in <application>...</application>. (%s)");
        }

        // 既に読み込まれているManiefestのMetaDataから値を取得
        String cachedValue = mCachedPair.get(key);
        if (cachedValue != null) {
            OmoteLog.v("Get config value from cached pair. (%s: %s)", key, cachedValue);
            return cachedValue;
        }

        // Keys absent from the manifest are not cached, so they are looked up in meta-data again
        // on each call.
        String value = mCachedInfo.metaData.getString(key);
        if (value != null) {
            OmoteLog.v("Get config value from manifest. (%s: %s)", key, value);
            mCachedPair.put(key, value);
        }

        return value;
    }

    @Override
    public boolean isDebugMode() {
        return sIsDebugMode;
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        sIsDebugMode = isDebug;
    }
}
