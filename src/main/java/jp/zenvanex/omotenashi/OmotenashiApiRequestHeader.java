/*
 * Builds the header values attached to an SDK API request. They are the app id and environment
 * options from the config, the current server base URL, the app salt, the app version and the
 * stored AppViewerId. The rest are constants for install id, SDK version, edition and OS, plus the
 * event date and retry count. All values are captured once, in the constructor; later config or
 * AppViewerId changes do not reach an existing instance. getRetryCount and getEventDate read their
 * values back out of the same map.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.zenvanex.omotenashi.http.ApiRequestHeader;

class OmotenashiApiRequestHeader implements ApiRequestHeader {
	private static final String ENVIRONMENT_MODE_KEY = "Environment-mode";
	private static final String APP_ID_KEY = "App-id";
	private static final String SERVER_URL_KEY = "Server-url";
	private static final String APP_SALT_KEY = "App-salt";
	private static final String INSTALL_ID_KEY = "Install-id";
	private static final String APP_VERSION_KEY = "App-version";
	private static final String EVENT_DATE_KEY = "Event-date";
	private static final String SDK_VERSION_KEY = "Sdk-version";
	private static final String SDK_EDITION_KEY = "Sdk-edition";
	private static final String APP_VIEWER_ID_KEY = "App-viewer-id";
	private static final String OS_KEY = "Os";
	private static final String RETRY_COUNT_KEY = "Retry-count";
	
	/**
	 * Filled only by setCommonHeaders; a HashMap, so the order of getParams entries is not
	 * defined.
	 */
	private final Map<String, String> mHeaders = new HashMap<>();
	
	/**
	 * A new request is stamped with the current time and retry count 0; the second constructor
	 * lets a caller pass a saved date and count instead.
	 */
	public OmotenashiApiRequestHeader() {
		//noinspection ConstantConditions
		this(ApiDateFormatter.now(), 0);
	}
	
	public OmotenashiApiRequestHeader(@NonNull String eventDate, int retryCount) {
		setCommonHeaders(eventDate, retryCount);
	}
	
	@Override
	public int getRetryCount() {
		// The count is stored as text, so it is parsed back; a stored "3" returns 3, and anything
		// unparseable is logged and treated as 0.
		String retryCount = mHeaders.get(RETRY_COUNT_KEY);
		try {
			return Integer.parseInt(retryCount);
		} catch (NumberFormatException e) {
			OmoteLog.e("Invalid Number: %s", retryCount);
			return 0;
		}
	}
	
	@NonNull
	@Override
	public String getEventDate() {
		//noinspection ConstantConditions
		return mHeaders.get(EVENT_DATE_KEY);
	}
	
	@NonNull
	@Override
	public Map<String, String> getParams() {
		// The view is read-only, so callers cannot change the headers, but it still reflects the
		// underlying map.
		return Collections.unmodifiableMap(mHeaders);
	}
	
	private void setCommonHeaders(@NonNull String eventDate, int retryCount) {
		
		Config defaultConfig = ConfigManager.getDefaultConfig();
		
		ConfigReader omoteConfig = new ConfigReader(ConfigManager.getDefaultConfig());
		
		String appOptions = omoteConfig.getAppOptions();
		String appId = omoteConfig.getAppId();
		String viewerId = AppViewerIdPreference.safeGet();
		
		// An empty AppViewerId only logs an error; the header is still sent with an empty value.
		if (viewerId.length() == 0) {
			OmoteLog.e("AppViewer ID が空です。インストール計測が行われていない可能性があります。");
		}
		
		mHeaders.put(APP_ID_KEY, appId);
		mHeaders.put(SERVER_URL_KEY, OmoteServerUrl.getUriString());
		// The salt is put as Config returns it, so a missing setting leaves a null value under
		// this key.
		mHeaders.put(APP_SALT_KEY, defaultConfig.get("OMOTENASHI_SDK_APP_SALT"));
		mHeaders.put(ENVIRONMENT_MODE_KEY, appOptions);
		mHeaders.put(INSTALL_ID_KEY, "AA0000000000");
		mHeaders.put(APP_VERSION_KEY, AppInfo.getAppVersion());
		mHeaders.put(EVENT_DATE_KEY, eventDate);
		mHeaders.put(SDK_VERSION_KEY, "4.20.0");
		mHeaders.put(SDK_EDITION_KEY, "P");
		mHeaders.put(APP_VIEWER_ID_KEY, viewerId);
		mHeaders.put(OS_KEY, "Android");
		mHeaders.put(RETRY_COUNT_KEY, String.valueOf(retryCount));
	}
	
}
