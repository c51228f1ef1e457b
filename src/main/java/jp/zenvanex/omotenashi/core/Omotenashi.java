package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Omotenashi SDK のエントリポイント。
 * API は全てこのクラスに集約されています。
 */
public final class Omotenashi {
    private static final String SDK_VERSION = "4.24.0";

    private Omotenashi() {
    }

    /**
     * Omotenashi SDK をセットアップします。
     *
     * SDK の機能を使用する前に必ず一度このメソッドを呼び出してください。
     * 既に初期化済みの場合は何もしません。
     *
     * @param context アプリケーションコンテキスト
     */
    @MainThread
    public synchronized static void setUp(final @NonNull Context context) {
        // Logged before the check, so a repeated setUp still prints the version when logging is
        // on.
        OmoteLog.i("Omotenashi SDK version: %s", SDK_VERSION);
        // A repeated setUp is ignored and logged here, so Component.setUp's exception is never
        // reached from this path.
        if (Component.isInitialized()) {
            OmoteLog.e("Omotenashi SDK は既に初期化済みです。");
            return;
        }
        Component.setUp(context);
    }

    /**
     * Omotenashi SDK をクリーンアップします。
     *
     * setUp メソッドで確保したリソースを解放します。
     */
    public synchronized static void tearDown() {
        // Unlike setUp, calling this twice throws.
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        Component.tearDown();
    }

    /**
     * AppViewerId を保存します。
     *
     * API 通信モードが停止されている場合は何もしません。
     *
     * @param appViewerId AppViewerID
     */
    @MainThread
    public static void sendConversion(final @NonNull String appViewerId) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }

        // With request mode off, the id is not stored at all.
        if (!Component.getInstance().getPreference().isRequestEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、インストール計測を行いません。");
            return;
        }

        // Only stores the id locally. No request is sent here.
        Component.getInstance().getPreference().setAppViewerId(appViewerId);
    }

    /**
     * セッション管理 API です。
     */
    @MainThread
    public static void sendSession() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }

        SessionApiRequest.sendSession();
    }

    /**
     * push 通知からの起動計測 API です。
     *
     * @param uniqueId      [IN]  push 通知に一意に付与されるID
     * @param message       [IN]  push 通知のメッセージ本文 */
    @MainThread
    public static void sendLaunchFromNotification(
            final @NonNull String uniqueId,
            final @NonNull String message,
            final boolean isSandbox,
            final @Nullable JSONObject userInfo) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }

        PushNotificationApi.sendLaunchFromNotification(uniqueId, message, isSandbox, userInfo);
    }

    /**
     * プッシュトークンをサーバに送信します。
     *
     * @param token      [IN]  プッシュトークン
     * @param country    [IN]  国
     * @param isSandbox  [IN]  sandbox フラグ
     * @param listener   [IN]  コールバック
     */
    @MainThread
    public static void sendUidAndToken(
            final @NonNull String token,
            final @NonNull String country,
            final boolean isSandbox,
            final @Nullable EventApiListener listener) {
        // This entry point only logs and returns when setUp is missing, where most others throw.
        if (!Component.isInitialized()) {
            OmoteLog.e("setUp が呼ばれていません。sendUidAndToken 呼び出しを中止しました。");
            return;
        }

        // Empty or null token or country cancels the call without telling the listener.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(country)) {
            OmoteLog.e("国もしくはトークンが空です。キャンセルしました。");
            return;
        }

        PushNotificationApi.sendUidAndToken(token, country, isSandbox, listener);
    }

    /**
     * プッシュ通知の許諾状況をサーバに送信します。
     *
     * @param isAllowed        [IN]  ユーザがプッシュ通知を許可しているか
     * @param isSandbox        [IN]  sandbox フラグ
     * @param listener         [IN]  コールバック
     */
    @MainThread
    public static void sendIsEnablePush(
            final boolean isAllowed,
            final boolean isSandbox,
            final @Nullable EventApiListener listener
    ) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }

        PushNotificationApi.sendIsEnablePush(isAllowed, isSandbox, listener);
    }

    /**
     * API 通信モードを設定します。
     * @param enabled 有効にする場合は true
     */
    public static void setRequestEnabled(final boolean enabled) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        Component.getInstance().getPreference().setRequestEnabled(enabled);
    }

    /**
     * API 通信モードが有効か否かを返します。
     * @return true なら有効
     */
    public static boolean isRequestEnabled() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }

        return Component.getInstance().getPreference().isRequestEnabled();
    }

    /**
     * デバッグログの有効/無効フラグを切り替えます。
     *
     * @param enabled 有効にする場合は true
     */
    public static void setDebugLogEnabled(final boolean enabled) {
        OmoteLog.setDebugLogEnabled(enabled);
    }

    /**
     * 内部に保持している App Viewer ID を取得します。
     *
     * @return App Viewer ID
     */
    @NonNull
    public static String getAppViewerId() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        return Component.getInstance().getPreference().getAppViewerId();
    }

    /**
     * 内部に保持している App Viewer ID を削除します。
     */
    public static void deleteAppViewerId() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        Component.getInstance().getPreference().deleteAppViewerId();
    }

    /**
     * サーバ URL を取得します。
     *
     * @return サーバ URL
     */
    @NonNull
    public static String getServerUrl() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        return Component.getInstance().getConfig().getServerUrlString();
    }

    /**
     * コールバックを登録します。
     *
     * SDK が初期化されていない場合は登録されません。
     *
     * @param block コールバック
     */
    public static void setCallbackBlock(final @NonNull CallbackBlock block) {
        // Silently ignored before setUp, and cleared by tearDown, so it must be registered again
        // after each setUp.
        if (Component.isInitialized()) {
            Component.getInstance().setCallbackBlock(block);
        }
    }

    /**
     * sandbox フラグの値を取得します。
     * @return sandbox フラグの値
     */
    public static boolean isSandbox() {
        // No setUp check here, so getInstance throws IllegalStateException with its own message.
        return Component.getInstance().getPreference().isSandbox();
    }

    /**
     * sandbox フラグの値を設定します。
     * @param isSandbox sandbox フラグの値
     */
    public static void setSandbox(final boolean isSandbox) {
        // Same as isSandbox: there is no guard, so this throws if setUp has not run.
        Component.getInstance().getPreference().setSandbox(isSandbox);
    }

    /**
     * SDK のバージョンを取得します。
     * @return SDK のバージョン
     */
    @NonNull
    public static String getSdkVersion() {
        // Needs no initialization.
        return SDK_VERSION;
    }
}
