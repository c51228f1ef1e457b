/*
 * Sends the push-notification measurements: a launch from a notification, a registration token
 * with a country, and whether push is enabled. Each method logs, fills the positional arguments of
 * EventApiRequest's event or system-event call and returns; results come back only through the
 * optional EventApiListener. RequestResponse matches the event IDs 10001 to 10003 to tell these
 * requests apart.
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The event ID constants are package-visible so RequestResponse can use them as switch labels;
 * changing a value changes how responses with that EVENT_ID are classified.
 */
class PushNotificationApi {
    /**
     * プッシュ通知での起動時の送信データ　イベント名
     */
    private static final String PUSH_NOTIFICATION_ACTION = "LaunchFromNotification";

    /**
     * プッシュ通知での起動時の送信データ　イベントID
     */
    static final int PUSH_NOTIFICATION_EVENT_ID = 10001;

    /**
     * プッシュ通信ID送信時のSYSTEMEVENTイベント名
     */
    private static final String SEND_UUID_DEVICE_TOKEN_EVENT_ACTION = "PushDeviceTokenReceived";
    /**
     * プッシュ通信ID送信時のSYSTEMEVENTイベントID
     */
    static final int SEND_UUID_DEVICE_TOKEN_EVENT_ID = 10002;


    /**
     * プッシュ通知可否送信時のSYSTEMEVENTイベント名
     */
    private static final String IS_ENABLED_PUSH_EVENT_ACTION = "IsEnabledPush";
    /**
     * プッシュ通知可否送信時のSYSTEMEVENTイベントID
     */
    static final int IS_ENABLED_PUSH_EVENT_ID = 10003;

    /**
     * プッシュ通知可否送信時のDEVICE_ID
     */
    private static final String IS_ENABLED_PUSH_EVENT_DEVICE_ID = "1";

    /**
     * プッシュ通知有効
     */
    private static final String IS_ENABLED_PUSH_EVENT_ON = "ON";

    /**
     * プッシュ通知無効
     */
    private static final String IS_ENABLED_PUSH_EVENT_OFF = "OFF";

    /**
     * プッシュ通知での起動を送信します。
     *
     * @param id             ユーザー側が管理する事ができるメッセージ ID
     * @param message        通知のメッセージ本文
     * @param isSandbox      sandbox フラグ
     * @param extra          カスタムデータ
     */
    @MainThread
    public static void sendLaunchFromNotification(@NonNull String id, @NonNull String message,
                                                  boolean isSandbox, @Nullable JSONObject extra) {
        OmoteLog.i("プッシュ通知からの起動計測をおこないます。");

        OmoteLog.i("メッセージ id = %s, message = %s, extra = %s", id, message, extra);

        // Goes through sendEvent rather than sendSystemEvent; the message ID fills the DEVICE_ID
        // slot, and extra is sent as its JSON text or as an empty string when null. No listener is
        // passed, so the caller gets no result.
        EventApiRequest.sendEvent(
                PUSH_NOTIFICATION_EVENT_ID,
                PUSH_NOTIFICATION_ACTION,
                id, // DEVICE_ID
                "", // Category
                extra == null ? "" : extra.toString(),  // Label
                message,    // 保存時に利用
                0.0,        // 文字列で送信
                0,          // VALUE
                null,       // ReceiptData
                isSandbox,
                null);      // EventApiListener
    }

    /**
     * 登録IDを送信します。
     *
     * @param registrationId    プッシュ通信用ID
     * @param country           国
     * @param isSandbox         sandbox フラグ
     * @param eventApiListener  計測結果受けとり用Interface
     */
    @MainThread
    public static void sendUidAndToken(@Nullable String registrationId,
                                       @NonNull String country,
                                       boolean isSandbox,
                                       @Nullable EventApiListener eventApiListener) {
        // A null token is only logged; it is still passed on in the event.
        if (registrationId == null) {
            OmoteLog.i("登録IDがnullです！");
        }

        // An empty country ends the call before anything is sent, and in that case the listener is
        // never called.
        if (country.isEmpty()) {
            OmoteLog.w("Country code should not be empty. (Registration Token is not sent.)");
            return;
        }

        OmoteLog.i("プッシュ通知用IDを送信します");
        OmoteLog.i("登録ID = %s", registrationId);

        // The country fills the slot the other calls mark as Category, and the token fills the
        // slot that carries the message or the ON/OFF setting there.
        EventApiRequest.sendSystemEvent(
                SEND_UUID_DEVICE_TOKEN_EVENT_ID,
                SEND_UUID_DEVICE_TOKEN_EVENT_ACTION,
                "",
                country,
                "",         // Label
                registrationId,
                0.0,
                0,
                null,
                isSandbox,
                eventApiListener
        );
    }

    /**
     * プッシュ通知が許可されているかを送信します。
     *
     * @param isEnabled        プッシュ通知が許可状態か
     * @param isSandbox        sandbox フラグ
     * @param eventApiListener 計測結果受けとり用Interface
     */
    @MainThread
    public static void sendIsEnablePush(boolean isEnabled, boolean isSandbox,
                                        @Nullable EventApiListener eventApiListener) {
        String setting;

        // The boolean is sent as the text ON or OFF, while the numeric value arguments stay 0.
        if (isEnabled) {
            setting = IS_ENABLED_PUSH_EVENT_ON;   // プッシュ通知の設定が有効
        } else {
            setting = IS_ENABLED_PUSH_EVENT_OFF;  // プッシュ通知の設定が無効
        }

        OmoteLog.i("プッシュ通知の可不可を送信します");
        OmoteLog.i("設定 = %s", setting);

        // The Label slot carries the fixed IS_ENABLED_PUSH_EVENT_DEVICE_ID value "1".
        EventApiRequest.sendSystemEvent(
                IS_ENABLED_PUSH_EVENT_ID,
                IS_ENABLED_PUSH_EVENT_ACTION,
                "",                             // DeviceId
                "",                             // Category
                IS_ENABLED_PUSH_EVENT_DEVICE_ID,// Label
                setting,                        // OFF または ON
                0.0,                            // 文字列で送信
                0,
                null,
                isSandbox,
                eventApiListener
        );
    }
}
