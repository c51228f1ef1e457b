package jp.zenvanex.omotenashi;

import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * A utility class to get API server URL.
 */
final class OmoteServerUrl {

	private OmoteServerUrl() {
		// Prevent instantiation
	}

	/**
	 * @return API Server Base URL
	 */
	@NonNull
	public static String getUriString() {
		// In debug mode a configured override URL wins; without one, debug falls back to the
		// staging host and release always uses production.
		Config config = ConfigManager.getDefaultConfig();
		boolean isModeDebug = config.isDebugMode();
		if (isModeDebug) {
			String url = config.get("DEV_OMOTENASHI_SDK_SERVER_URL");
			if (url != null) {
				return url;
			}
		}
		return isModeDebug ? "https://stg-omotenashi.zenvanex.jp/api/v1" :
				"https://omotenashi.zenvanex.jp/api/v1";
	}

	@NonNull
	public static Uri getUri() {
		return Uri.parse(getUriString());
	}
}
