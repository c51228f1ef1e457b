/*
 * Supplies the header fields that ApiTask sets as request properties, plus a non-negative retry
 * count and an event date string.
 */
package jp.zenvanex.omotenashi.core.http;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.util.Map;

/**
 * HTTP request header of API communication
 */
public interface ApiRequestHeader {

    @NonNull
    Map<String, String> getParams();

    @IntRange(from = 0)
    int getRetryCount();

    @NonNull
    String getEventDate();

}
