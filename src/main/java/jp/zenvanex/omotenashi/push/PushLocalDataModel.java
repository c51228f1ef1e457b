/*
 * Holds one local notification as read from its JSON: the constructor reads each field once, using
 * optString, optInt and optLong with defaults, and the getters return those values along with the
 * original JSONObject. PushInternal serializes that same object into the alarm intent, and the
 * receiver and processIntent parse it back into this type.
 */
package jp.zenvanex.omotenashi.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;

import org.json.JSONObject;

public class PushLocalDataModel {

    // Data Key
    public static final String LOCAL_DATA_KEY = "LOCAL_DATA_KEY";
    /**
     * These names are the JSON keys the constructor reads.
     */
    public static final String LOCAL_DATA_KEY_LABEL = "LOCAL_DATA_KEY_LABEL";
    public static final String LOCAL_DATA_KEY_NOTIFICATION_ID = "LOCAL_DATA_KEY_NOTIFICATION_ID";
    public static final String LOCAL_DATA_KEY_SCHEDULED_ID = "LOCAL_DATA_KEY_SCHEDULED_ID";
    public static final String LOCAL_DATA_KEY_SCHEDULED_AT = "LOCAL_DATA_KEY_SCHEDULED_AT";
    public static final String LOCAL_DATA_KEY_TITLE = "LOCAL_DATA_KEY_TITLE";
    public static final String LOCAL_DATA_KEY_MESSAGE = "LOCAL_DATA_KEY_MESSAGE";
    public static final String LOCAL_DATA_KEY_PRIORITY = "LOCAL_DATA_KEY_PRIORITY";
    public static final String LOCAL_DATA_KEY_WHEN = "LOCAL_DATA_KEY_WHEN";
    public static final String LOCAL_DATA_KEY_IMAGE_PATH = "LOCAL_DATA_KEY_IMAGE_PATH";
    public static final String LOCAL_DATA_KEY_EXTRA = "LOCAL_DATA_KEY_EXTRA";

    /**
     * Same string that processIntent reads the local payload from.
     */
    public static final String EXTRA_KEY = "envelop";

    @NonNull
    private final JSONObject _jsonData;

    @NonNull
    private final String _labelId;

    @NonNull
    private final String _notificationId;

    @NonNull
    private final String _scheduledId;

    @NonNull
    private final Calendar _scheduledAt;

    @Nullable
    private final String _messageTitle;

    @NonNull
    private final String _messageText;

    @Nullable
    private final String _imagePath;

    @NonNull
    private final String _extra;

    private final LocalNotificationPriority _localNotificationPriority;

    private final long _timeInMillis;

    /**
     * PushLocalDataModel
     *
     * @param data Push Local Notificationのjsonデータ
     */
    public PushLocalDataModel(@NonNull JSONObject data) {
        // Keeps the given object itself, so getJsonData returns what was passed in.
        _jsonData = data;
        // Missing keys become empty strings, so these string fields are never null.
        _labelId = data.optString(LOCAL_DATA_KEY_LABEL, "");
        _notificationId = data.optString(LOCAL_DATA_KEY_NOTIFICATION_ID, "");
        _scheduledId = data.optString(LOCAL_DATA_KEY_SCHEDULED_ID, "");
        // Parsed from an empty string when the key is missing.
        _scheduledAt = UtilDataModelHelper.getCreatedAtFromString(data.optString(LOCAL_DATA_KEY_SCHEDULED_AT));
        _messageTitle = data.optString(LOCAL_DATA_KEY_TITLE, "");
        _messageText = data.optString(LOCAL_DATA_KEY_MESSAGE, "");
        _imagePath = data.optString(LOCAL_DATA_KEY_IMAGE_PATH, "");
        _extra = data.optString(LOCAL_DATA_KEY_EXTRA, "");
        // Without a readable integer the priority value 1 is used.
        _localNotificationPriority = LocalNotificationPriority.PRIORITY_FROM_VALUE(data.optInt(LOCAL_DATA_KEY_PRIORITY, 1));
        // Without the key the time is 0, epoch time, which is in the past, so an alarm set with it
        // fires at once.
        _timeInMillis = data.optLong(LOCAL_DATA_KEY_WHEN, 0);
    }

    /**
     * ラベル
     *
     * @return labelId
     */
    @NonNull
    public String getId() {
        // Returns the label, which PushInternal uses as the alarm and database key.
        return _labelId;
    }

    /**
     * notificationId
     */
    @NonNull
    public String getNotificationId() {
        return _notificationId;
    }

    /**
     * ScheduledId
     */
    @NonNull
    public String getScheduledId() {
        return _scheduledId;
    }

    /**
     * ScheduledAt
     */
    @NonNull
    public Calendar getScheduledAt() {
        return _scheduledAt;
    }

    /**
     * タイトル
     *
     * @return title
     */
    @NonNull
    public String getTitle() {
        return _messageTitle;
    }

    /**
     * メッセージ
     *
     * @return message
     */
    @NonNull
    public String getMessage() {
        return _messageText;
    }

    /**
     * 画像パス
     *
     * @return image path
     */
    @NonNull
    public String getImagePath() {
        return _imagePath;
    }

    /**
     * 付属コード
     *
     * @return envelop
     */
    @NonNull
    public String getExtraString() {
        return _extra;
    }

    /**
     * JSONデータそのもの
     */
    @NonNull
    public JSONObject getJsonData() {
        return _jsonData;
    }

    /**
     * 優先度
     */
    @NonNull
    public LocalNotificationPriority getLocalNotificationPriority() {
        return _localNotificationPriority;
    }

    /**
     * 通知する時刻(ミリ秒)
     */
    public long getTimeInMillis() {
        return _timeInMillis;
    }
}
