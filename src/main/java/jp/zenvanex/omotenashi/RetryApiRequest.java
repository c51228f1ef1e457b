/*
 * Rebuilds a sendable request from stored retry values. The URL string is parsed into a Uri, the
 * event date and retry count go into both the URL and the header, and the stored body string is
 * reused unchanged as the form body. The getters return the objects built once in the constructor.
 */
package jp.zenvanex.omotenashi;

import android.net.Uri;
import android.support.annotation.NonNull;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiRequestBody;
import jp.zenvanex.omotenashi.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.http.ApiRequestUrl;

public class RetryApiRequest extends AbstractApiRequest {
    @NonNull
    private final ApiRequestUrl mUrl;

    @NonNull
    private final OmotenashiApiRequestHeader mHeader;

    @NonNull
    private final ApiRequestBody mBody;

    public RetryApiRequest(@NonNull String url,
                           @NonNull String eventDate,
                           int count,
                           @NonNull String body) {
        // The same count and eventDate feed both the URL and the header, so the two agree on the
        // retry attempt.
        mUrl = new OmotenashiApiRequestUrl(Uri.parse(url), count, eventDate);
        mHeader = new OmotenashiApiRequestHeader(eventDate, count);
        mBody = new UrlEncodedApiRequestBody(body);
    }

    @NonNull
    @Override
    public ApiRequestHeader getHeader() {
        return mHeader;
    }

    @NonNull
    @Override
    public ApiRequestUrl getUrl() {
        return mUrl;
    }

    @NonNull
    @Override
    public ApiRequestBody getBody() {
        return mBody;
    }

}
