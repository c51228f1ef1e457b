/*
 * Rebuilds a request from stored retry fields. The URL, header and body are all made with the same
 * event date and retry count, so the query string and the headers agree on which attempt this is.
 */
package jp.zenvanex.omotenashi.core;

import android.net.Uri;

import androidx.annotation.NonNull;

import jp.zenvanex.omotenashi.core.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.core.http.ApiRequestBody;
import jp.zenvanex.omotenashi.core.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.core.http.ApiRequestUrl;

public class RetryApiRequest extends AbstractApiRequest {

    @NonNull
    private final OmotenashiApiRequestHeader mHeader;

    @NonNull
    private final ApiRequestUrl mUrl;

    @NonNull
    private final ApiRequestBody mBody;


    public RetryApiRequest(@NonNull String urlString, @NonNull String eventDate, int retryCount, @NonNull String encodedBody) {
        mUrl = new OmotenashiApiRequestUrl(Uri.parse(urlString), retryCount, eventDate);
        // The header's other fields, such as AppViewerId and the config values, are read fresh now
        // rather than restored from the failed attempt.
        mHeader = new OmotenashiApiRequestHeader(eventDate, retryCount);
        // The body text is the already-encoded form saved by RetryData.encodeRequest.
        mBody = new UrlEncodedApiRequestBody(encodedBody);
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
