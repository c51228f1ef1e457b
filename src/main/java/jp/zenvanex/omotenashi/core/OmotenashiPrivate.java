/*
 * Exposes the debug request timeout kept in ApiTask through static calls; the private constructor
 * prevents instances, and clearDebugInfo does nothing.
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.IntRange;

import jp.zenvanex.omotenashi.core.http.ApiTask;

public final class OmotenashiPrivate {
    private OmotenashiPrivate() {
        // INTENTIONALLY NOOP
    }

    @IntRange(from = 0)
    public static int getDebugRequestTimeoutMsec() {
        return ApiTask.getDebugTimeoutMsec();
    }

    /**
     * Passes the value straight to ApiTask; the annotation limits it to 0 or above.
     */
    public static void setDebugRequestTimeoutMsec(@IntRange(from = 0) int timeoutMsec) {
        ApiTask.setDebugTimeoutMsec(timeoutMsec);
    }

    public static void clearDebugInfo() {
        // NOOP
    }
}
