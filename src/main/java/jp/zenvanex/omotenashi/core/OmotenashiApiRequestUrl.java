/*
 * Builds a request URL from a base URI plus query parameters that repeat the app ID, install ID,
 * event date, retry count, AppViewerId and SDK version. One constructor starts from the configured
 * server URL for a first attempt, the other from a stored URI for a retry.
 */
package jp.zenvanex.omotenashi.core;

import android.net.Uri;

import androidx.annotation.NonNull;

import jp.zenvanex.omotenashi.core.http.ApiRequestUrl;

class OmotenashiApiRequestUrl extends ApiRequestUrl {
    public OmotenashiApiRequestUrl(@NonNull String eventTimestamp) {
        super(Uri.parse(Component.getInstance().getConfig().getServerUrlString()), eventTimestamp);
        // First attempt: retry count 0 and the current time as the event date.
        setStandardQueryParam(0, ApiUtil.now());
    }

    public OmotenashiApiRequestUrl(@NonNull Uri uri, int retryCount, @NonNull String eventDate) {
        // The URI comes from a stored retry entry, and the retry count and event date are the ones
        // kept with it.
        super(uri);
        setStandardQueryParam(retryCount, eventDate);
    }

    // Query Parameters
    private static final String APP_ID_KEY = "APP_ID";
    private static final String INSTALL_ID_KEY = "INSTALL_ID";
    private static final String RETRY_COUNT_KEY = "RETRY_COUNT";
    private static final String EVENT_DATE_KEY = "EVENT_DATE";
    private static final String SDK_VERSION = "SDK_VERSION";
    private static final String APP_VIEWER_ID_KEY = "APP_VIEWER_ID";

    /**
     * Each call adds one name=value pair to the builder, in this order.
     */
    private void setStandardQueryParam(int retryCount, @NonNull String eventDate) {
        final Config config = Component.getInstance().getConfig();
        final String appViewerId = Component.getInstance().getPreference().getAppViewerId();

        getBuilder().appendQueryParameter(APP_ID_KEY, config.getAppId());
        getBuilder().appendQueryParameter(INSTALL_ID_KEY, "AA0000000000");
        getBuilder().appendQueryParameter(EVENT_DATE_KEY, eventDate);
        getBuilder().appendQueryParameter(RETRY_COUNT_KEY, String.valueOf(retryCount));
        getBuilder().appendQueryParameter(APP_VIEWER_ID_KEY, appViewerId);
        getBuilder().appendQueryParameter(SDK_VERSION, "4.24.0");
    }
}
