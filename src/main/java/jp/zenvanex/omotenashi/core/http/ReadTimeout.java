/*
 * Offers two read timeouts in milliseconds, 1000 for NORMAL and 3000 for LONG, which ApiTask
 * applies to each connection.
 */
package jp.zenvanex.omotenashi.core.http;

import android.support.annotation.IntRange;

/**
 * Define the timeout of HTTP response
 */
public enum ReadTimeout {

    NORMAL(1000),
    LONG(3000);

    @IntRange(from = 0)
    private final int mTimeout;

    ReadTimeout(@IntRange(from = 0) int timeoutMsec) {
        mTimeout = timeoutMsec;
    }

    @IntRange(from = 0)
    public int getTimeoutMsec() {
        return mTimeout;
    }
}
