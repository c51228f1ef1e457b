/*
 * Bridges the push-notification SDK and Unity in both directions. Calls from Unity, such as setup,
 * starting with a token, scheduling and cancelling local notifications, and enable and country
 * changes, check their arguments first. Each then takes the current Unity activity's application
 * context and runs the Push call on the UI thread. The initialize methods pass this same object to
 * Push.initialize as its PushCallback, so SDK events come back into the on... methods. Those
 * methods flatten the event data into string-valued JSON and deliver it with UnitySendMessage to a
 * named method of the OmotePlugin game object.
 */
package jp.zenvanex.omotenashi.unity;

import android.app.Activity;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseOptions;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.zenvanex.omotenashi.core.OmoteLog;
import jp.zenvanex.omotenashi.push.LocalNotificationPriority;
import jp.zenvanex.omotenashi.push.Push;
import jp.zenvanex.omotenashi.push.PushCallback;
import jp.zenvanex.omotenashi.push.PushLocalDataModel;
import jp.zenvanex.omotenashi.push.PushRemoteDataModel;

import org.json.JSONException;
import org.json.JSONObject;

public class OmotenashiPush implements PushCallback {
    /**
     * Name of the Unity game object that gets every message sent from this class; it and the
     * CALLBACK_METHOD names must match the object and method names on the Unity side.
     */
    private static final String SEND_GAME_OBJECT = "OmotePlugin";
    private static final String CALLBACK_METHOD_TOKEN_RECEIVED = "CallbackOnTokenReceived";
    private static final String CALLBACK_METHOD_LAUNCH_PUSH = "CallbackOnLaunchFromPushNotification";
    private static final String CALLBACK_METHOD_LAUNCH_LOCAL = "CallbackOnLaunchFromLocalNotification";
    private static final String CALLBACK_METHOD_RECEIVED_PUSH_RECEIVED_FOREGROUND = "CallbackOnReceivedPushNotificationInForeground";
    private static final String CALLBACK_METHOD_RECEIVED_LOCAL_RECEIVED_FOREGROUND = "CallbackOnReceivedLocalNotificationInForeground";
    private static final String CALLBACK_METHOD_NOTIFICATION_ENABLE_CHANGED = "CallbackOnNotificationEnableChanged";
    private static final String CALLBACK_METHOD_NOTIFICATION_COUNTRY_CHANGED = "CallbackOnNotificationCountryChanged";

    /**
     * Keys of the JSON objects sent to Unity for notification events.
     */
    private static final String MAPDATA_SCHEDULE_ID = "scheduleId";
    private static final String MAPDATA_ID = "id";
    private static final String MAPDATA_LABEL = "label";
    private static final String MAPDATA_SCHEDULED = "scheduled";
    private static final String MAPDATA_TITLE = "title";
    private static final String MAPDATA_MESSAGE = "message";
    private static final String MAPDATA_IMAGE = "image";
    private static final String MAPDATA_EXTRA = "extra";

    public OmotenashiPush() {
    }

    /**
     * デフォルトのFirebaseを使用して初期化
     */
    public void initializeByDefaultFirebase() {
        final Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() -> {
            // Passes null instead of FirebaseOptions; otherwise the steps are the same as in the
            // parameterised initialize.
            Push.initialize(unityActivity.getApplicationContext(), null, this);
            // processIntent follows initialize inside the same UI-thread runnable, so it never
            // runs before Push.initialize has received this callback object.
            Push.processIntent(unityActivity.getApplicationContext());
        });
    }

    /**
     * FireBaseパラメーターで初期化
     */
    public void initialize(@NonNull String apiKey, @NonNull String projectId, @NonNull String applicationId,
                           @NonNull String gcmSenderId) {
        final Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() -> {
            // The options are built on the UI thread inside the runnable; the four strings come
            // straight from Unity, with no check beyond the NonNull annotations.
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setApiKey(apiKey)
                    .setProjectId(projectId)
                    .setApplicationId(applicationId)
                    .setGcmSenderId(gcmSenderId)
                    .build();
            Push.initialize(unityActivity.getApplicationContext(), options, this);
            Push.processIntent(unityActivity.getApplicationContext());
        });
    }

    /**
     * プッシュ通知受け取り開始
     */
    public void startPush(@Nullable final String token) {
        // A null token is ignored with no log, unlike the local-notification methods, which log an
        // error.
        if (token == null) {
            return;
        }

        final Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() -> Push.startPush(unityActivity.getApplicationContext(), token));
    }

    /**
     * ローカル通知登録
     *
     * @param timeFromEpoch エポックからの秒数
     */
    public void scheduleLocalNotification(@Nullable final String scheduleId, @Nullable final String label,
                                          final long timeFromEpoch, @Nullable final String message,
                                          final int priority, final int number, @Nullable final String imagePath,
                                          @Nullable final String extra) {
        // Label, message and extra are required; scheduleId and imagePath may be null and are
        // passed on as they are.
        if (label == null || message == null
                || extra == null) {
            OmoteLog.e("ローカル通知登録時の引数が不正であるため登録をキャンセルします");
            return;
        }
        final Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() -> {
            Calendar timing = Calendar.getInstance();
            // timeFromEpoch is in seconds and Calendar takes milliseconds, so 1700000000 s becomes
            // 1700000000000 ms; setTimeInMillis fixes the instant whatever the Calendar's default
            // time zone.
            timing.setTimeInMillis(timeFromEpoch * 1000);

            // The int priority is mapped to LocalNotificationPriority before the call. Through
            // PushInternal, the argument after the time becomes the pool's id, so the label goes
            // there and the message before the time.
            Push.scheduleLocalNotification(unityActivity.getApplicationContext(), scheduleId, message,
                    timing, label, LocalNotificationPriority.PRIORITY_FROM_VALUE(priority), number,
                    imagePath, extra);
        });
    }

    /**
     * ローカル通知キャンセル
     */
    public void cancelLocalNotification(@Nullable final String label) {
        // A null label is logged and ignored; to clear everything, cancelAllLocalNotification
        // takes no label.
        if (label == null) {
            OmoteLog.e("ローカル通知キャンセルのラベルが不正であるためキャンセルしません");
            return;
        }

        final Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() ->
                Push.cancelLocalNotification(unityActivity.getApplicationContext(), label));
    }

    /**
     * 全てのローカル通知をキャンセル
     */
    public void cancelAllLocalNotification() {
        final Activity unityActivity = UnityPlayer.currentActivity;
        // Clears every scheduled local notification; no per-label selection is made here.
        unityActivity.runOnUiThread(() ->
                Push.cancelAllLocalNotification(unityActivity.getApplicationContext()));
    }

    /**
     * プッシュ通知受け取りON/OFF
     */
    public void setNotificationsEnabled(final boolean isReceive) {
        final Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() ->
                Push.setNotificationsEnabled(unityActivity.getApplicationContext(), isReceive));
    }

    /**
     * プッシュ通知受け取り可否の状態を問い合わせ
     */
    public boolean isNotificationsEnabled() {
        // Unlike the setters, this asks on the calling thread and returns the answer directly, so
        // it may not yet reflect a setNotificationsEnabled change still queued for the UI thread.
        return Push.isRemoteNotificationEnabled(UnityPlayer.currentActivity.getApplicationContext());
    }

    /**
     * フォーカス取得時にインテントを処理する
     */
    public void focus() {
        final Activity unityActivity = UnityPlayer.currentActivity;
        // Repeats the processIntent step of initialization each time Unity reports focus, again on
        // the UI thread.
        unityActivity.runOnUiThread(() ->
                Push.processIntent(unityActivity.getApplicationContext()));
    }


    /*-----------------------------------------------------------------------------------
     * Unity側で定義された受取コールバック
     */
    @Override
    public void onRegistrationTokenReceived(@NonNull String token) {
        final Activity unityActivity = UnityPlayer.currentActivity;
        // The token is sent as a plain string, not JSON, and this is the only callback here routed
        // through runOnUiThread; the others call UnitySendMessage on whatever thread the SDK calls
        // them on.
        unityActivity.runOnUiThread(() ->
                UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_TOKEN_RECEIVED, token));
    }

    @Override
    public void onRemoteNotificationReceivedInBackground(@NonNull PushRemoteDataModel model) {
        // Unityでは未使用
    }

    @Override
    public void onLaunchFromRemotePushNotification(@NonNull PushRemoteDataModel model,
                                                    @NonNull JSONObject params) {
        final Map<String, String> jsonMap = new HashMap<>();

        // Only id, message and extra are forwarded; a null id or message leaves that key out,
        // since JSONObject.put drops keys with null values.
        jsonMap.put(MAPDATA_ID, model.getNotificationId());
        jsonMap.put(MAPDATA_MESSAGE, model.getMessage());

        if (model.getExtra() != null) {
            // Extra is sent as its toString() text, so Unity gets a JSON string to parse, not a
            // nested object.
            jsonMap.put(MAPDATA_EXTRA, model.getExtra().toString());
        }

        final String jsonString = createJson(jsonMap);
        UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_LAUNCH_PUSH, jsonString);
    }

    @Override
    public void onLaunchFromLocalNotification(@NonNull PushLocalDataModel model) {
        // HH is the 0 to 23 hour field, as in 2024-01-01T00:05:00; the time is written without a
        // zone.
        String scheduledAt = DateFormat.
                format("yyyy-MM-dd'T'HH:mm:ss", model.getScheduledAt()).toString();

        final Map<String, String> jsonMap = new HashMap<>();

        jsonMap.put(MAPDATA_SCHEDULE_ID, model.getScheduledId());
        // The model's id is sent under the label key, the name Unity uses for it when scheduling
        // and cancelling.
        jsonMap.put(MAPDATA_LABEL, model.getId());
        jsonMap.put(MAPDATA_SCHEDULED, scheduledAt);
        jsonMap.put(MAPDATA_TITLE, model.getTitle());
        jsonMap.put(MAPDATA_MESSAGE, model.getMessage());
        jsonMap.put(MAPDATA_IMAGE, model.getImagePath());
        // The extra goes out as the model's string form; any null field here, such as imagePath
        // when none was given, is simply left out of the JSON.
        jsonMap.put(MAPDATA_EXTRA, model.getExtraString());

        final String jsonString = createJson(jsonMap);
        UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_LAUNCH_LOCAL, jsonString);
    }

    @Override
    public void onRemoteNotificationReceivedInForeground(@NonNull PushRemoteDataModel model) {
        final Map<String, String> jsonMap = new HashMap<>();

        // Builds the same JSON as onLaunchFromRemotePushNotification, but sends it to the
        // foreground-receive method.
        jsonMap.put(MAPDATA_ID, model.getNotificationId());
        jsonMap.put(MAPDATA_MESSAGE, model.getMessage());

        if (model.getExtra() != null) {
            jsonMap.put(MAPDATA_EXTRA, model.getExtra().toString());
        }

        final String jsonString = createJson(jsonMap);
        UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_RECEIVED_PUSH_RECEIVED_FOREGROUND, jsonString);
    }

    @Override
    public void onLocalNotificationReceivedInBackground(@NonNull PushLocalDataModel model) {
        // Unityでは未使用
    }

    @Override
    public void onLocalNotificationReceivedInForeground(@NonNull PushLocalDataModel model) {
        // Uses the same timestamp format as onLaunchFromLocalNotification.
        String scheduledAt = DateFormat.
                format("yyyy-MM-dd'T'HH:mm:ss", model.getScheduledAt()).toString();

        final Map<String, String> jsonMap = new HashMap<>();

        // Carries the same keys as the local launch message except title and image.
        jsonMap.put(MAPDATA_SCHEDULE_ID, model.getScheduledId());
        jsonMap.put(MAPDATA_LABEL, model.getId());
        jsonMap.put(MAPDATA_SCHEDULED, scheduledAt);
        jsonMap.put(MAPDATA_MESSAGE, model.getMessage());
        jsonMap.put(MAPDATA_EXTRA, model.getExtraString());

        final String jsonString = createJson(jsonMap);
        UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_RECEIVED_LOCAL_RECEIVED_FOREGROUND, jsonString);
    }

    @Override
    public void onNotificationEnableChanged(@NonNull Result result) {
        final Map<String, String> jsonMap = new HashMap<>();

        // The result value is sent as its decimal text under a single result key; what each number
        // means is defined by the SDK's Result values.
        jsonMap.put("result", String.valueOf(result.getResultValue()));

        final String jsonString = createJson(jsonMap);

        UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_NOTIFICATION_ENABLE_CHANGED, jsonString);
    }

    @Override
    public void onNotificationCountryChanged(@NonNull Result result) {
        final Map<String, String> jsonMap = new HashMap<>();

        // Has the same shape as the enable-changed message, but is sent to the country-changed
        // method.
        jsonMap.put("result", String.valueOf(result.getResultValue()));

        final String jsonString = createJson(jsonMap);

        UnityPlayer.UnitySendMessage(SEND_GAME_OBJECT, CALLBACK_METHOD_NOTIFICATION_COUNTRY_CHANGED, jsonString);
    }

    /**
     * プッシュ通知国を変更.
     */
    public void updateCountry(@Nullable String countryCode) {
        // A null country code is ignored with no log.
        if (countryCode == null) {
            return;
        }

        final Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(() ->
                Push.updateCountry(unityActivity.getApplicationContext(), countryCode));
    }

    /**
     * Does the same conversion as OmotenashiCallback.createJson: JSONObject.put drops a key whose
     * value is null, and an entry that fails to add is logged and skipped so the rest are still
     * sent.
     */
    @NonNull
    private String createJson(@NonNull Map<String, String> params) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                OmoteLog.e("Cannot append JSON element: %s = %s",
                        entry.getKey(), entry.getValue());
            }
        }
        return json.toString();
    }
}
