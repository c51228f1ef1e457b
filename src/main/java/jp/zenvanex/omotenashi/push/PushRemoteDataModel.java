/*
 * Parses a push payload JSON object into read-only fields. The payload has up to three nested
 * objects: "message" with id, notification id, text and creation time; "v2" with priority,
 * category and large image URL; and "extra", which is kept as is. Missing objects or keys fall
 * back to empty strings, "0" or null instead of failing. The full input stays available through
 * getJsonData. Priority and category strings are matched against the nested enums, which yield
 * null for any text they do not know.
 */
package jp.zenvanex.omotenashi.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRemoteDataModel {

    public final static String EXTRA_KEY = "extra";

    // region Private Fields
    private static final String REMOTE_DATA_KEY_MESSAGE = "message";
    private static final String REMOTE_DATA_KEY_V2 = "v2";
    private static final String REMOTE_DATA_KEY_EXTRA = "extra";

    private static final String REMOTE_DATA_KEY_MESSAGE_ID = "id";
    private static final String REMOTE_DATA_KEY_MESSAGE_NOTIFICATION_ID = "notification_id";
    private static final String REMOTE_DATA_KEY_MESSAGE_MESSAGE = "message";
    private static final String REMOTE_DATA_KEY_MESSAGE_CREATED_AT = "created_at";

    private static final String REMOTE_DATA_KEY_V2_LARGE_IMAGE_URL = "large_image_url";
    private static final String REMOTE_DATA_KEY_V2_PRIORITY = "priority";
    private static final String REMOTE_DATA_KEY_V2_CATEGORY = "category";

    private static final String PRIORITY_KEY_LOW = "low";
    private static final String PRIORITY_KEY_DEFAULT = "default";
    private static final String PRIORITY_KEY_HIGH = "high";

    private static final String CATEGORY_KEY_PROMO = "promo";
    private static final String CATEGORY_KEY_SOCIAL = "social";

    @NonNull
    private final String _messageId;
    @NonNull
    private final String _notificationId;
    @NonNull
    private final String _message;
    @Nullable
    private final Calendar _created_at;
    @Nullable
    private final PriorityType _priority;
    @Nullable
    private final CategoryType _category;
    @Nullable
    private final String _largeImageUrl;
    @Nullable
    private final JSONObject _extra;
    @NonNull
    private final JSONObject _jsonData;

    // endregion Private Fields
    public PushRemoteDataModel(@NonNull JSONObject data) throws JSONException, ParseException {
        // Kept unchanged so callers can read keys this class does not parse.
        _jsonData = data;

        JSONObject messageObject = data.optJSONObject(REMOTE_DATA_KEY_MESSAGE);
        // Without a "message" object every message field is empty and the creation time is null;
        // Integer.parseInt on this empty notification id throws NumberFormatException.
        if (messageObject == null) {
            _messageId = "";
            _notificationId = "";
            _message = "";
            _created_at = null;
        } else {
            _messageId = messageObject.optString(REMOTE_DATA_KEY_MESSAGE_ID, "");
            // The notification id defaults to "0" only when the message object exists but lacks
            // the key, unlike the empty string above.
            _notificationId = messageObject.optString(REMOTE_DATA_KEY_MESSAGE_NOTIFICATION_ID, "0");
            _message = messageObject.optString(REMOTE_DATA_KEY_MESSAGE_MESSAGE, "");
            // optString without a fallback gives an empty string for a missing key, which the
            // helper cannot parse, so the time becomes the epoch, not null.
            _created_at = UtilDataModelHelper.getCreatedAtFromString(
                    messageObject.optString(REMOTE_DATA_KEY_MESSAGE_CREATED_AT));
        }

        JSONObject v2Object = data.optJSONObject(REMOTE_DATA_KEY_V2);
        if (v2Object == null) {
            _priority = null;
            _category = null;
            _largeImageUrl = null;
        } else {
            // Missing keys give empty strings, which parse maps to null, so an absent priority or
            // category stays unset.
            _priority = PriorityType.parse(v2Object.optString(REMOTE_DATA_KEY_V2_PRIORITY));
            _category = CategoryType.parse(v2Object.optString(REMOTE_DATA_KEY_V2_CATEGORY));
            // Gives null when v2 has no large_image_url key, so the notifier loads no image.
            _largeImageUrl = v2Object.optString(REMOTE_DATA_KEY_V2_LARGE_IMAGE_URL, null);
        }

        // Null when the payload has no "extra" key or its value is not a JSON object.
        _extra = data.optJSONObject(REMOTE_DATA_KEY_EXTRA);
    }

    @NonNull
    public String getMessageId() {
        return _messageId;
    }


    @NonNull
    public String getNotificationId() {
        return _notificationId;
    }


    @NonNull
    public String getMessage() {
        return _message;
    }


    @Nullable
    public Calendar getCreatedAt() {
        return _created_at;
    }


    @Nullable
    public PushRemoteDataModel.PriorityType getPriority() {
        return _priority;
    }


    @Nullable
    public PushRemoteDataModel.CategoryType getCategory() {
        return _category;
    }


    @Nullable
    public String getLargeImageUrl() {
        return _largeImageUrl;
    }

    @Nullable
    public JSONObject getExtra() {
        return _extra;
    }

    /**
     * Maps the payload priority text to a constant; PushRemoteNotifier turns it into a builder
     * priority.
     */
    public enum PriorityType {
        LOW(PushRemoteDataModel.PRIORITY_KEY_LOW),
        DEFAULT(PushRemoteDataModel.PRIORITY_KEY_DEFAULT),
        HIGH(PushRemoteDataModel.PRIORITY_KEY_HIGH);

        @NonNull
        private final String mName;

        PriorityType(@NonNull String name) {
            mName = name;
        }

        @Nullable
        public static PushRemoteDataModel.PriorityType parse(@Nullable String priorityStr) {
            // Matching is exact and case-sensitive: "high" gives HIGH, while "High", "" or
            // "urgent" give null.
            if (priorityStr == null) {
                return null;
            }
            for (PushRemoteDataModel.PriorityType priorityType : PushRemoteDataModel.PriorityType
                    .values()) {
                if (priorityType.mName.equals(priorityStr)) {
                    return priorityType;
                }
            }
            return null;
        }
    }

    public enum CategoryType {
        PROMO(PushRemoteDataModel.CATEGORY_KEY_PROMO),
        SOCIAL(PushRemoteDataModel.CATEGORY_KEY_SOCIAL);

        @NonNull
        private final String mName;

        CategoryType(@NonNull String name) {
            mName = name;
        }

        @Nullable
        public static PushRemoteDataModel.CategoryType parse(@Nullable String categoryStr) {
            // Same exact matching as PriorityType.parse: "social" gives SOCIAL, anything else
            // gives null.
            if (categoryStr == null) {
                return null;
            }
            for (PushRemoteDataModel.CategoryType categoryType : PushRemoteDataModel.CategoryType
                    .values()) {
                if (categoryType.mName.equals(categoryStr)) {
                    return categoryType;
                }
            }
            return null;
        }
    }

    @NonNull
    public JSONObject getJsonData() {
        return _jsonData;
    }
}
