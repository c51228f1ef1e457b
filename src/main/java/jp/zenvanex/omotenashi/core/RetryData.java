/*
 * Holds the fields needed to resend a request: the URL, the event date, the encoded body and the
 * retry count of the attempt that failed. encodeRequest captures them from a request, and
 * restoreHttpRequest turns them back into a RetryApiRequest with the count raised by one.
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.zenvanex.omotenashi.core.http.AbstractApiRequest;

class RetryData {
    private final long mId;

    @NonNull
    private final String mUrl;

    @NonNull
    private final String mEventDate;

    @NonNull
    private final String mBody;

    private final int mRetryCount;

    public RetryData(long id, @NonNull String urlString, @NonNull String eventDate, @NonNull String body, int retryCount) {
        mId = id;
        mUrl = urlString;
        mEventDate = eventDate;
        mBody = body;
        mRetryCount = retryCount;
    }

    @Nullable
    public AbstractApiRequest restoreHttpRequest() {
        // The count goes up by one here: an entry saved from a first attempt with count 0 comes
        // back as retry 1.
        return new RetryApiRequest(mUrl, mEventDate, mRetryCount + 1, mBody);
    }

    public static RetryData encodeRequest(@NonNull AbstractApiRequest request) {
        String urlString = request.getUrl().getUri().toString();
        String eventDate = request.getHeader().getEventDate();
        String body = request.getBody().getEncodedString();
        // This is the count of the attempt that failed; the increment happens only on restore.
        int count = request.getHeader().getRetryCount();

        // encodeRequest always passes id 0; getId returns whatever id a RetryData was constructed
        // with.
        return new RetryData(0, urlString, eventDate, body, count);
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
