package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * Exception for invalid setting of AndroidManifest.
 */
public class InvalidSettingException extends RuntimeException {
    /**
     * Constructor.<br>
     *
     * @param key Identifier of a config value.
     * @param message A message describing a situation.
     */
    public InvalidSettingException(@NonNull String key, @NonNull String message) {
        // The message is prefixed with the key in brackets, for example "[KEY] message". Any %s in
        // the message is not filled in.
        super(String.format(Locale.US, "[%s] %s", key, message));
    }
}
