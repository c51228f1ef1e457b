/*
 * Builds a request URI on an Android Uri.Builder from a base URI, and lets callers append query
 * parameters before getUri produces the final Uri.
 */
package jp.zenvanex.omotenashi.core.http;

import android.net.Uri;
import android.support.annotation.NonNull;

public class ApiRequestUrl {
    @NonNull
    private final Uri.Builder mUriBuilder;

    public ApiRequestUrl(@NonNull Uri endpointBaseUrl,
                         @NonNull String pathSefment) {
        mUriBuilder = new Uri.Builder();
        mUriBuilder.scheme(endpointBaseUrl.getScheme());
        mUriBuilder.encodedAuthority(endpointBaseUrl.getEncodedAuthority());
        mUriBuilder.encodedPath(endpointBaseUrl.getEncodedPath());
        mUriBuilder.appendPath(pathSefment);
    }

    protected ApiRequestUrl(@NonNull Uri uri) {
        mUriBuilder = new Uri.Builder();
        mUriBuilder.scheme(uri.getScheme());
        mUriBuilder.encodedAuthority(uri.getEncodedAuthority());
        mUriBuilder.encodedPath(uri.getEncodedPath());
        // Unlike the public constructor, this one keeps the fragment, but it still drops the base
        // query.
        mUriBuilder.encodedFragment(uri.getEncodedFragment());
    }

    public void addQueryParam(@NonNull String key, @NonNull String value) {
        mUriBuilder.appendQueryParameter(key, value);
    }

    @NonNull
    public Uri getUri() {
        return mUriBuilder.build();
    }

    @NonNull
    protected Uri.Builder getBuilder() {
        // Returns the live builder, so changes a subclass makes show up in every later getUri
        // call.
        return mUriBuilder;
    }
}
