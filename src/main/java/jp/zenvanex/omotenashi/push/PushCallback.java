package jp.zenvanex.omotenashi.push;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * PushCallback interface
 */
public interface PushCallback {
    /**
     * Result code
     */
    enum Result {
        // success is 1, failure is 0
        RESULT_SUCCESS(1),
        /**
         * The numeric values 1 and 0 are what getResultValue reports, so reordering constants does
         * not change them but editing the arguments does.
         */
        RESULT_FAILURE(0);

        @IntRange(from = 0, to = 1)
        private final int mResult;

        Result(@IntRange(from = 0, to = 1) int resultValue) {
            mResult = resultValue;
        }

        @IntRange(from = 0, to = 1)
        public int getResultValue() {
            return mResult;
        }

        /**
         * Maps a boolean outcome onto the two result codes, true becoming RESULT_SUCCESS.
         */
        public static Result getResult(boolean result) {
            return result ? RESULT_SUCCESS : RESULT_FAILURE;
        }
    }

    /**
     * notification enable callback
     *
     * @param result result of the change
     */
    void onNotificationEnableChanged(@NonNull Result result);

    /**
     * notification country changed callback
     *
     * @param result result of the change
     */
    void onNotificationCountryChanged(@NonNull Result result);

    /**
     * registration token callback
     *
     * @param registrationToken registration token
     */
    void onRegistrationTokenReceived(@NonNull String registrationToken);


    /**
     * Remote Notification callback while in foreground
     *
     * @param data Parsed notification data. Never null.
     */
    void onRemoteNotificationReceivedInForeground(@NonNull PushRemoteDataModel data);

    /**
     * Remote Notification callback while in background
     *
     * @param data Parsed notification data. Never null.
     */
    void onRemoteNotificationReceivedInBackground(@NonNull PushRemoteDataModel data);


    /**
     * Local Notification callback while in foreground
     *
     * @param data Parsed notification data. Never null.
     */
    void onLocalNotificationReceivedInForeground(@NonNull PushLocalDataModel data);

    /**
     * Local Notification callbacks while in background
     *
     * @param data Parsed notification data. Never null.
     */
    void onLocalNotificationReceivedInBackground(@NonNull PushLocalDataModel data);


    /**
     * callback when user opens your app from notifications
     *
     * @param data Parsed notification data. Never null.
     * @param json Notification data encoded into JSON format.
     */
    void onLaunchFromRemotePushNotification(@NonNull PushRemoteDataModel data, @NonNull JSONObject json);

    /**
     * callback when user opens your app from Local Notifications
     *
     * @param data  Parsed notification data. Never null.
     */
    void onLaunchFromLocalNotification(@NonNull PushLocalDataModel data);
}
