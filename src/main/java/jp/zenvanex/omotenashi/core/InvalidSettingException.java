/*
 * Unchecked exception whose message joins a name and text, e.g. APP_ID and missing give "[APP_ID]
 * missing".
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * 設定や引数の内容が不正な場合に投げられるべき例外。
 */
public class InvalidSettingException extends RuntimeException {
    public InvalidSettingException(final @NonNull String name, final @NonNull String message) {
        super(String.format(Locale.US, "[%s] %s", name, message));
    }
}
