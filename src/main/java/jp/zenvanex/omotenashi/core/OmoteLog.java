/*
 * Wraps android.util.Log under one fixed tag, with every level gated by a static flag that starts
 * false, so nothing is written until setDebugLogEnabled(true). The varargs overloads run
 * String.format only when the flag is on. The plain overloads pass the message through
 * unformatted.
 */
package jp.zenvanex.omotenashi.core;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Omotenashi SDK のデバッグ用ログを出力します。
 */
public class OmoteLog {
    private static final String TAG = "Omotenashi";
    private static boolean sDebugLogEnabled = false;

    /**
     * One static flag serves all callers and all levels at once.
     */
    static void setDebugLogEnabled(final boolean isEnabled) {
        sDebugLogEnabled = isEnabled;
    }

    public static void v(final @NonNull String message, final @Nullable Object... value) {
        if (sDebugLogEnabled) {
            // String.format uses the default locale, so numeric placeholders can render with
            // locale-specific digits or separators.
            Log.v(TAG, String.format(message, value));
        }
    }

    /**
     * A call with only a message binds here rather than to the varargs form, since Java prefers
     * non-varargs overloads, so a % in the message is logged literally instead of being parsed as
     * a format.
     */
    public static void v(final @Nullable String message) {
        if (sDebugLogEnabled) {
            Log.v(TAG, message);
        }
    }

    public static void d(final @NonNull String message, final @Nullable Object... value) {
        if (sDebugLogEnabled) {
            Log.d(TAG, String.format(message, value));
        }
    }

    public static void d(final @Nullable String message) {
        if (sDebugLogEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void i(final @NonNull String message, final @Nullable Object... value) {
        if (sDebugLogEnabled) {
            Log.i(TAG, String.format(message, value));
        }
    }

    public static void i(final @Nullable String message) {
        if (sDebugLogEnabled) {
            Log.i(TAG, message);
        }
    }

    public static void w(final @NonNull String message, final @Nullable Object... value) {
        if (sDebugLogEnabled) {
            Log.w(TAG, String.format(message, value));
        }
    }

    public static void w(final @Nullable String message) {
        if (sDebugLogEnabled) {
            Log.w(TAG, message);
        }
    }

    public static void e(final @NonNull String message, final @Nullable Object... value) {
        if (sDebugLogEnabled) {
            Log.e(TAG, String.format(message, value));
        }
    }

    public static void e(final @Nullable String message) {
        if (sDebugLogEnabled) {
            Log.e(TAG, message);
        }
    }

    /**
     * The stack trace text goes through the single-argument e, which checks the flag again.
     */
    public static void printStackTrace(final @NonNull Exception e) {
        if (sDebugLogEnabled) {
            e(Log.getStackTraceString(e));
        }
    }

    /**
     * Unlike the log methods, this ignores the debug flag. It renders the map as JSON indented by
     * four spaces, so one entry A to 1 becomes a multi-line object. A null value removes that key
     * from the JSONObject, and a JSONException yields the placeholder text instead of throwing.
     */
    public static String getMapString(final @NonNull Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                jsonObject.put(param.getKey(), param.getValue());
            }
            return jsonObject.toString(4);
        } catch (JSONException e) {
            return "{Invalid Data}";
        }
    }
}
