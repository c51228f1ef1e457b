/*
 * Assembles the header fields sent with an API request into one string map, filled once at
 * construction from the shared Config, the stored AppViewerId, sandbox mode, an event date and a
 * retry count. The event date and retry count are later read back out of that same map, which is
 * how a failed request can be re-encoded for retry with its original date. getParams hands out a
 * read-only view of the map.
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.zenvanex.omotenashi.core.http.ApiRequestHeader;

class OmotenashiApiRequestHeader implements ApiRequestHeader {
    @NonNull
    private final Map<String, String> mHeaders = new HashMap<>();

    public OmotenashiApiRequestHeader() {
        // A fresh request is stamped with the current time and retry count 0.
        this(ApiUtil.now(), 0);
    }

    public OmotenashiApiRequestHeader(@NonNull String eventDate, int retryCount) {
        setCommonHeaders(eventDate, retryCount);
    }

    @Override
    public int getRetryCount() {
        String headerValue = mHeaders.get(RETRY_COUNT_KEY);
        // Returns 0 when the stored text is not a valid int; setCommonHeaders stores it with
        // String.valueOf, so 3 is kept as "3" and parses back to 3.
        try {
            return Integer.parseInt(headerValue);
        } catch (NumberFormatException e) {
            OmoteLog.e("Invalid Number: %s", headerValue);
            return 0;
        }
    }

    @Override
    @NonNull
    public String getEventDate() {
        return mHeaders.get(EVENT_DATE_KEY);
    }

    @Override
    @NonNull
    public Map<String, String> getParams() {
        // Callers get a view that rejects changes, so the header set can only change through this
        // class.
        return Collections.unmodifiableMap(mHeaders);
    }


    // Params
    private static final String APP_ID_KEY = "App-id";
    private static final String APP_SALT_KEY = "App-salt";
    private static final String ENVIRONMENT_MODE_KEY = "Environment-mode";
    private static final String INSTALL_ID_KEY = "Install-id";
    private static final String APP_VERSION_KEY = "App-version";
    private static final String EVENT_DATE_KEY = "Event-date";
    private static final String SDK_VERSION_KEY = "Sdk-version";
    private static final String APP_VIEWER_ID_KEY = "App-viewer-id";
    private static final String OS_KEY = "Os";
    private static final String RETRY_COUNT_KEY = "Retry-count";
    private static final String SANDBOX_KEY = "Is-sandbox";

    private void setCommonHeaders(@NonNull String eventDate, int retryCount) {
        // Config and AppViewerId are read at construction, so a request rebuilt later for retry
        // carries the values current at that later time.
        final Config config = Component.getInstance().getConfig();
        final String appViewerId = Component.getInstance().getPreference().getAppViewerId();

        // An empty AppViewerId is only logged; the header is still sent with an empty value.
        if (appViewerId.length() == 0) {
            OmoteLog.e("AppViewer ID が空です。インストール計測が行われていない可能性があります。");
        }

        mHeaders.put(APP_ID_KEY, config.getAppId());
        mHeaders.put(APP_SALT_KEY, config.getAppSalt());
        mHeaders.put(ENVIRONMENT_MODE_KEY, config.getAppOption());
        mHeaders.put(INSTALL_ID_KEY, "AA0000000000");
        mHeaders.put(APP_VERSION_KEY, ApiUtil.getAppVersion());
        mHeaders.put(EVENT_DATE_KEY, eventDate);
        mHeaders.put(SDK_VERSION_KEY, "4.24.0");
        mHeaders.put(APP_VIEWER_ID_KEY, appViewerId);
        mHeaders.put(OS_KEY, "Android");
        mHeaders.put(RETRY_COUNT_KEY, String.valueOf(retryCount));

        // Outside sandbox mode the key is left out entirely rather than sent with another value.
        if (Omotenashi.isSandbox()) {
            mHeaders.put(SANDBOX_KEY, "1");
        }
    }
}
