/*
 * Holds one stored request as plain strings, together with its queue row ID and its retry count.
 * encodeRequest captures the URL, event date, encoded body and count from a live request, and
 * restoreHttpRequest turns the stored values back into a RetryApiRequest for another attempt.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;

class RetryData {
    private final long mId;
    @NonNull
    private final String mUrl;

    @NonNull
    private final String mEventDate;

    @NonNull
    private final String mBody;

    private final int mRetryCount;

    public RetryData(long id,
                     @NonNull String url,
                     @NonNull String eventDate,
                     @NonNull String body,
                     int retryCount) {
        mId = id;
        mUrl = url;
        mEventDate = eventDate;
        mBody = body;
        mRetryCount = retryCount;
    }

    @Nullable
    public AbstractApiRequest restoreHttpRequest() {
        // The count rises by one on each restore; for example, a row stored with count 2 is resent
        // with count 3.
        return new RetryApiRequest(mUrl, mEventDate, mRetryCount + 1, mBody);
    }

    public static RetryData encodeRequest(@NonNull AbstractApiRequest request) {
        // The ID is 0 here; RetryQueue.enqueue does not write the ID column, so the database
        // assigns the row ID on insert.
        return new RetryData(0,
                request.getUrl().getUri().toString(),
                request.getHeader().getEventDate(),
                request.getBody().getEncodedString(),
                request.getHeader().getRetryCount());

    }

    public long getId() {
        return mId;
    }

    @NonNull
    public String getUrl() {
        return mUrl;
    }

    @NonNull
    public String getEventDate() {
        return mEventDate;
    }

    @NonNull
    public String getBody() {
        return mBody;
    }

    public int getCount() {
        return mRetryCount;
    }
}
