/*
 * Config that checks a static map of overrides before falling back to DefaultConfig lookups; set
 * writes only to these overrides, which every instance shares until resetAllValue clears them.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DebugConfig extends DefaultConfig {
    @NonNull
    private static final Map<String, String> debugValue = new ConcurrentHashMap<>();

    @Override
    @Nullable
    public String get(@NonNull String key) {
        String result = debugValue.get(key);
        if (result != null) {
            return result;
        }
        return super.get(key);
    }

    @Override
    public void set(@NonNull String key, @NonNull String value) {
        debugValue.put(key, value);
    }

    public static void resetAllValue() {
        debugValue.clear();
    }
}
