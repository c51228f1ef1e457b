/*
 * Wraps android.util.Log behind two static switches set by configure, so each call does nothing
 * until logging is enabled.
 */
package com.jaldavan.npf.sdk.util;

import android.util.Log;

public class Logger {
    private static boolean enabled;
    private static boolean debugEnabled;

    /**
     * Both flags start false, so nothing is logged before the first call, and a later call
     * replaces both settings at once.
     */
    public static void configure(boolean enabled, boolean debugEnabled) {
        Logger.enabled = enabled;
        Logger.debugEnabled = debugEnabled;
    }

    public static void logWarningWithCause(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.w(tag, msg, tr);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        // Debug messages need both switches on; every other level checks only enabled.
        if (enabled && debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void logErrorWithCause(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, msg, tr);
        }
    }
}
