/*
 * Sends three push-notification measurement events through EventApiRequest, each tagged with a
 * fixed numeric event ID and an action string. A launch from a notification goes through
 * sendEvent, while the registration token and the on/off setting go through sendSystemEvent, which
 * also takes a forceSend flag and an optional listener. The numeric IDs are package-visible so
 * that RequestResponse can match a "MeasurementEvent" body's EVENT_ID back to one of these three
 * kinds.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

class PushNotificationApi {
    // プッシュ通知をクリックして起動したときの処理を行う
    private static final String PUSH_NOTIFICATION_ACTION = "LaunchFromNotification";
    static final int PUSH_NOTIFICATION_EVENT_ID = 10001;

    // プッシュ通知用IDを送信する
    private static final String SEND_UUID_DEVICE_TOKEN_EVENT_ACTION = "PushDeviceTokenReceived";
    static final int SEND_UUID_DEVICE_TOKEN_EVENT_ID = 10002;

    // プッシュ通知の可不可送信処理を行う
    private static final String IS_ENABLED_PUSH_EVENT_ACTION = "IsEnabledPush";
    static final int IS_ENABLED_PUSH_EVENT_ID = 10003;
    private static final String IS_ENABLED_PUSH_EVENT_DEVICE_ID = "1";
    private static final String IS_ENABLED_PUSH_EVENT_ON = "ON";
    private static final String IS_ENABLED_PUSH_EVENT_OFF = "OFF";


    // プッシュ通知からのアプリ起動を通知します
    @MainThread
    public static void sendLaunchFromNotification(@NonNull final String id,
                                                  @NonNull final String message,
                                                  @Nullable final JSONObject extra) {
        OmoteLog.i("プッシュ通知からの起動計測をおこないます。");
        OmoteLog.i("メッセージ id = %s, message = %s, extra = %s", id, message, extra);

        // The extra JSON is sent as its text form, or as an empty string when it is null; the
        // notification id and message go in the third and sixth positions.
        EventApiRequest.sendEvent(PUSH_NOTIFICATION_EVENT_ID,
                                  PUSH_NOTIFICATION_ACTION, id, "",
                                  extra != null ? extra.toString() : "", message,
                                  0, 0, null, null);
    }

    // プッシュ通知用IDと国コードを送信します
    @MainThread
    public static void sendUidAndToken(@Nullable final String registrationId,
                                       @NonNull final String countryCode,
                                       final boolean forceSend,
                                       @Nullable EventApiListener listener) {
        // A null registration ID is only logged, and the event is still sent with null in the
        // token position.
        if (registrationId == null) {
            OmoteLog.i("登録IDがnullです！");
        }

        // An empty country code returns here, so nothing is sent and the listener is never called.
        if (countryCode.isEmpty()) {
            OmoteLog.w("Country code should not be empty. (Registration Token is not sent.)");
            return;
        }

        OmoteLog.i("プッシュ通知用IDを送信します");
        OmoteLog.i("登録ID = %s", registrationId);

        EventApiRequest.sendSystemEvent(SEND_UUID_DEVICE_TOKEN_EVENT_ID,
                                        SEND_UUID_DEVICE_TOKEN_EVENT_ACTION,
                                        "",
                                        countryCode, "", registrationId,
                                        0, 0, null, forceSend, listener);
    }

    // プッシュ通知の可不可を送信します
    @MainThread
    public static void sendIsEnablePush(final boolean isEnable,
                                        final boolean forceSend,
                                        @Nullable EventApiListener listener) {
        // Maps the flag to "ON" or "OFF", which is sent together with the fixed device value "1".
        String isEnablePush = isEnable ? IS_ENABLED_PUSH_EVENT_ON : IS_ENABLED_PUSH_EVENT_OFF;
        OmoteLog.i("プッシュ通知の可不可を送信します");
        OmoteLog.i("設定 = %s", isEnablePush);

        EventApiRequest.sendSystemEvent(IS_ENABLED_PUSH_EVENT_ID,
                                        IS_ENABLED_PUSH_EVENT_ACTION,
                                        "", "",
                                        IS_ENABLED_PUSH_EVENT_DEVICE_ID, isEnablePush,
                                        0, 0, null, forceSend, listener);
    }

}
