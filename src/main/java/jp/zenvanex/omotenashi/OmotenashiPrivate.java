package jp.zenvanex.omotenashi;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.util.Locale;

import jp.zenvanex.omotenashi.http.ApiTask;

/**
 * Class for Omotenashi private API
 */
public final class OmotenashiPrivate {
	
	private OmotenashiPrivate() {
		// Prevent instantiation
	}
	
	/**
	 * Set Config debug mode.
	 *
	 * @param isDebug {@code true} to enable config debug mode, or {@code false} if not.
	 */
	public static void setConfigDebugMode(boolean isDebug) {
		ConfigManager.setModeDebug(isDebug);
	}
	
	/**
	 * Returns the AppID in debug config
	 *
	 * @return the AppID
	 */
	public static int getAppId() {
		// All accessors here require config debug mode and throw IllegalStateException otherwise.
		if (!ConfigManager.isModeDebug()) {
			throw new IllegalStateException("ConfigDebugMode が ON になっていません。");
		}
		String appIdVal = ConfigManager.getDefaultConfig().get("OMOTENASHI_SDK_APP_ID");
		if (appIdVal == null) {
			throw new NumberFormatException("App ID is null.");
		}
		// Ids are stored as "appid_<n>", for example "appid_42" gives 42. A missing or non-numeric
		// value throws NumberFormatException.
		appIdVal = appIdVal.replace("appid_", "");
		try {
			return Integer.parseInt(appIdVal);
		} catch (NumberFormatException e) {
			OmoteLog.e(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Set debug AppID
	 *
	 * @param appId AppID which you do set
	 */
	public static void setAppId(int appId) {
		if (!ConfigManager.isModeDebug()) {
			throw new IllegalStateException("ConfigDebugMode が ON になっていません。");
		}
		// Locale.US keeps the digits ASCII, so getAppId can parse the value back.
		ConfigManager.getDefaultConfig()
				.set("OMOTENASHI_SDK_APP_ID", String.format(Locale.US, "appid_%d", appId));
	}
	
	/**
	 * Set API server URL
	 *
	 * @param url Server Base URL
	 */
	public static void setServerUrl(@NonNull String url) {
		if (!ConfigManager.isModeDebug()) {
			throw new IllegalStateException("ConfigDebugMode が ON になっていません。");
		}
		// The URL is only read back by OmoteServerUrl while debug mode is on.
		ConfigManager.getDefaultConfig().set("DEV_OMOTENASHI_SDK_SERVER_URL", url);
	}
	
	/**
	 * Clear debug info.
	 */
	public static void clearDebugInfo() {
		DebugConfig.resetAllValue();
	}
	
	/**
	 * Get request timeout(msec) in debug mode.
	 *
	 * @return value of request timeout (msec)
	 */
	@IntRange(from = 0)
	public static int getDebugRequestTimeoutMsec() {
		return ApiTask.getDebugTimeoutMsec();
	}
	
	/**
	 * Set request timeout(msec) in debug mode.
	 * The value must be 0 or more.
	 *
	 * @param msec value to set (msec)
	 */
	public static void setDebugRequestTimeoutMsec(@IntRange(from = 0) int msec) {
		// The 0-or-more range is declared by the annotation only; this method does not check it.
		ApiTask.setDebugTimeoutMsec(msec);
	}
}
