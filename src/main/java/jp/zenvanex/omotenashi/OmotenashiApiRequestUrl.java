/*
 * Builds a request URL on ApiRequestUrl by appending the standard query parameters: app id,
 * install id, event date, retry count, AppViewerId, SDK version and edition. The path constructor
 * starts from the configured server base URI and uses the current date with retry count 0. The Uri
 * constructor starts from a given Uri with a caller-supplied retry count and date.
 */
package jp.zenvanex.omotenashi;

import android.net.Uri;
import android.support.annotation.NonNull;

import jp.zenvanex.omotenashi.http.ApiRequestUrl;

class OmotenashiApiRequestUrl extends ApiRequestUrl {
	
	private static final String APP_ID_KEY = "APP_ID";
	private static final String APP_VIEWER_ID_KEY = "APP_VIEWER_ID";
	private static final String INSTALL_ID_KEY = "INSTALL_ID";
	private static final String EVENT_DATE_KEY = "EVENT_DATE";
	private static final String RETRY_COUNT_KEY = "RETRY_COUNT";
	private static final String SDK_VERSION = "SDK_VERSION";
	private static final String SDK_EDITION = "SDK_EDITION";
	
	public OmotenashiApiRequestUrl(@NonNull String path) {
		super(OmoteServerUrl.getUri(), path);
		//noinspection ConstantConditions
		setStandardQueryParam(0, ApiDateFormatter.now());
	}
	
	public OmotenashiApiRequestUrl(@NonNull Uri data, int retryCount, @NonNull String eventDate) {
		super(data);
		setStandardQueryParam(retryCount, eventDate);
	}
	
	/**
	 * The parameters are appended in this order, so for retry count 2 the query gains
	 * RETRY_COUNT=2 between EVENT_DATE and APP_VIEWER_ID.
	 */
	private void setStandardQueryParam(int retryCount, @NonNull String eventDate) {
		ConfigReader configReader = new ConfigReader(ConfigManager.getDefaultConfig());
		
		String appId = configReader.getAppId();
		String viewerId = AppViewerIdPreference.safeGet();
		
		getBuilder().appendQueryParameter(APP_ID_KEY, appId);
		getBuilder().appendQueryParameter(INSTALL_ID_KEY, "AA0000000000");
		getBuilder().appendQueryParameter(EVENT_DATE_KEY, eventDate);
		getBuilder().appendQueryParameter(RETRY_COUNT_KEY, String.valueOf(retryCount));
		getBuilder().appendQueryParameter(APP_VIEWER_ID_KEY, viewerId);
		getBuilder().appendQueryParameter(SDK_VERSION, "4.20.0");
		getBuilder().appendQueryParameter(SDK_EDITION, "P");
	}
}
