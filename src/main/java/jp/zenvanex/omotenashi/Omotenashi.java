package jp.zenvanex.omotenashi;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A class to provide API of Omotenashi SDK
 */
public final class Omotenashi {
	private Omotenashi() {
	}
	
	/**
	 * Set up Omotenashi SDK. If Omotenashi SDK is already set up then do nothing.
	 *
	 * @param context Context of application.
	 */
	@MainThread
	public static synchronized void setUp(@NonNull Context context) {
		// The version is logged before the guard, so a repeated setUp still shows it.
		OmoteLog.i("Omotenashi SDK version: %s", getSdkVersion());
		// Setting up twice only logs an error and returns; it does not reinitialise Component.
		if (Component.isInitialized()) {
			OmoteLog.e("Omotenashi SDK は既に初期化済みです。");
			return;
		}
		// Component must be set up before FingerprintUtil is initialised; the reverse order is not
		// what this method relies on.
		Component.setUp(context);
		FingerprintUtil.initialize();
	}
	
	/**
	 * Tear down Omotenashi SDK.
	 */
	public static synchronized void tearDown() {
		// Unlike setUp, tearing down without setUp throws instead of being ignored.
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		Component.tearDown();
	}
	
	/**
	 * Store the AppViewerId used for conversion.
	 *
	 * @param appViewerId AppViewerId
	 */
	@MainThread
	public static void sendConversion(@NonNull String appViewerId) {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		// With requests disabled the id is not stored at all, so later requests will find no
		// AppViewerId.
		if (!ApiRequestMode.isEnabled()) {
			OmoteLog.i("API 通信モードが停止されているため、インストール計測を行いません。");
			return;
		}
		AppViewerIdPreference.set(appViewerId);
	}
	
	/**
	 * Send "SESSION".
	 */
	@MainThread
	public static void sendSession() {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		SessionApiRequest.sendSession();
	}
	
	/**
	 * Send push notification launch event to Omotenashi SDK.
	 *
	 * @param pushId        push ID
	 * @param message       push message
	 * @param extraMetaData extra meta data
	 */
	@MainThread
	public static void sendLaunchFromNotification(
			@NonNull String pushId,
			@NonNull String message,
			@Nullable JSONObject extraMetaData
	) {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		PushNotificationApi.sendLaunchFromNotification(pushId, message, extraMetaData);
	}
	
	/**
	 * Send the user ID and device token.
	 *
	 * @param refreshedtoken device token
	 * @param countryCode    country code
	 */
	@MainThread
	public static void sendUidAndToken(
			@NonNull String refreshedtoken,
			@NonNull String countryCode,
			boolean forceSend,
			@Nullable EventApiListener listener
	) {
		// This entry point logs and returns rather than throwing when not set up, unlike most
		// methods in this class.
		if (!Component.isInitialized()) {
			OmoteLog.e("setUp が呼ばれていません。sendUidAndToken 呼び出しを中止しました。");
			return;
		}
		// An empty token or country code cancels the call silently, and the listener is never invoked.
		if (TextUtils.isEmpty(refreshedtoken) || TextUtils.isEmpty(countryCode)) {
			OmoteLog.e("国もしくはトークンが空です。キャンセルしました。");
			return;
		}
		PushNotificationApi.sendUidAndToken(refreshedtoken, countryCode, forceSend, listener);
	}
	
	@MainThread
	public static void sendIsEnablePush(
			boolean isEnable,
			boolean forceSend,
			@Nullable EventApiListener listener
	) {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		PushNotificationApi.sendIsEnablePush(isEnable, forceSend, listener);
	}
	
	/**
	 * Set whether Omotenashi SDK will send request to API server or not.
	 *
	 * @param isActive sending request will be activate or not
	 */
	public static void setRequestEnabled(boolean isActive) {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		ApiRequestMode.setEnabled(isActive);
	}
	
	/**
	 * Returns whether Omotenashi SDK will send request to API server or not.
	 *
	 * @return {@code true} if sending request is active, or {@code false} if not
	 */
	public static boolean isRequestEnabled() {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		return ApiRequestMode.isEnabled();
	}
	
	/**
	 * Set whether Omotenashi SDK will work with debug configuration.
	 * Debug log is enabled or disabled along with it.
	 *
	 * @param isActive enable or disable debug configuration
	 */
	public static void setDebugMode(boolean isActive) {
		// Debug mode also toggles debug logging, so turning debug mode off silences logs set on
		// separately.
		ConfigManager.getDefaultConfig().setDebugMode(isActive);
		setDebugLogEnabled(isActive);
	}
	
	/**
	 * Set whether Omotenashi SDK will emit debug log or not.
	 *
	 * @param flag {@code true} if you want to enable debug log, or {@code false} if not.
	 */
	public static void setDebugLogEnabled(boolean flag) {
		OmoteLog.setDebugLogEnabled(flag);
	}
	
	/**
	 * Returns the AppViewerId
	 *
	 * @return the AppViewerId or empty String
	 */
	@NonNull
	public static String getAppViewerId() {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		return AppViewerIdPreference.safeGet();
	}
	
	/**
	 * Delete AppViewerId
	 */
	public static void deleteAppViewerId() {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		AppViewerIdPreference.delete();
	}
	
	/**
	 * @return API Server Base URL
	 */
	@NonNull
	public static String getServerUrl() {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		return OmoteServerUrl.getUriString();
	}
	
	/**
	 * @param block Callback block object
	 */
	public static void setCallbackBlock(@NonNull CallbackBlock block) {
		// Before setUp the block is dropped without any error, so callers must set it after setUp.
		if (Component.isInitialized()) {
			Component.getInstance().setCallbackBlock(block);
		}
	}
	
	/**
	 * @return SDK Edition
	 */
	@NonNull
	public static String getSdkEdition() {
		return "P";
	}
	
	/**
	 * @return SDK version
	 */
	@NonNull
	public static String getSdkVersion() {
		return "4.20.0";
	}
}
