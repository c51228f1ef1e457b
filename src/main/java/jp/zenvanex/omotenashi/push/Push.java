package jp.zenvanex.omotenashi.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseOptions;

import java.util.Calendar;

/**
 * Push notification service
 */
public class Push {

    /**
     * initialize
     *
     * @param context     context
     * @param appOptions  FirebaseOptions(nullable)
     * @param pushCallback callbacks
     */
    public static void initialize(@NonNull Context context, @Nullable FirebaseOptions appOptions,
                                  @NonNull PushCallback pushCallback) {
        PushInternal.getInstance()
            .initialize(context, appOptions, pushCallback);
    }

    /**
     * @param context   context
     * @param isEnabled Sets if this app enables notification(true) or not(false).
     */
    public static void setNotificationsEnabled(@NonNull Context context,
                                               boolean isEnabled) {
        PushInternal.getInstance()
            .setNotificationsEnabled(context, isEnabled);
    }

    /**
     * @param context context
     * @return true if remote notifications are enabled
     */
    public static boolean isRemoteNotificationEnabled(@NonNull Context context) {
        return PushInternal.getInstance()
            .isRemoteNotificationEnabled(context);
    }

    /**
     * Start Push notifications service.
     *
     * @param context context
     * @param uid     user id
     */
    public static void startPush(@NonNull Context context, @NonNull String uid) {
        PushInternal.getInstance()
            .startPush(context, uid);
    }

    /**
     * Updates user's country.
     *
     * @param context     context
     * @param countryCode country code
     */
    public static void updateCountry(@NonNull Context context, @NonNull String countryCode) {
        PushInternal.getInstance()
            .updateCountry(context, countryCode);
    }

    /**
     * Sends if Android device enables push notifications.
     *
     * @param context  context
     * @param isEnable a flag value if client enables push
     */
    public static void sendIsEnablePush(@NonNull Context context, boolean isEnable) {
        PushInternal.getInstance()
            .sendIsEnablePush(context, isEnable);
    }

    /**
     * Sends uid and country code.
     *
     * @param context context
     * @param uid     user id
     * @param country country code
     */
    public static void sendUidAndToken(@NonNull Context context,
                                       @NonNull String uid,
                                       @NonNull String country) {
        PushInternal.getInstance()
            .sendUidAndToken(context, uid, country);
    }


    // ----------- local push -----------

    /**
     * schedule local notification.
     * specify time delta in ms.
     *
     * @param context        context
     * @param title          Messages title
     * @param text           Messages body
     * @param delta          delta ms
     * @param sound          sound file name as string
     * @param priority       LocalNotificationPriority instance
     * @param badgeNumber    badge number
     * @param iconImagePath  image path for icon
     * @param startParameter string to send when the Local Notification is started
     */
    public static void scheduleLocalNotification(@NonNull Context context,
                                                 @Nullable String title,
                                                 @NonNull String text,
                                                 long delta,
                                                 @NonNull String sound,
                                                 @NonNull LocalNotificationPriority priority,
                                                 int badgeNumber,
                                                 @Nullable String iconImagePath,
                                                 @NonNull String startParameter) {
        Calendar calendar = Calendar.getInstance();
        // Delta is cut to whole seconds, e.g. 1999 ms schedules one second ahead, and the int cast
        // wraps for deltas beyond about 24.8 days.
        calendar.add(Calendar.SECOND, (int) (delta / 1000));
        PushInternal.getInstance()
            .scheduleLocalNotification(context, title, text, calendar, sound, priority, badgeNumber, iconImagePath, startParameter);
    }


    /**
     * schedule local notification.
     * specify time as Calendar
     *
     * @param context          context
     * @param title            Messages title
     * @param text             Messages body
     * @param notificationTime The Calendar value of the time when you deliver the notification
     * @param sound            sound file name as string
     * @param priority         LocalNotificationPriority instance
     * @param badgeNumber      badge number
     * @param iconImagePath    image path for icon
     * @param startParameter   string to send when the Local Notification is started
     */
    public static void scheduleLocalNotification(@NonNull Context context,
                                                 @Nullable String title,
                                                 @NonNull String text,
                                                 @NonNull Calendar notificationTime,
                                                 @NonNull String sound,
                                                 @NonNull LocalNotificationPriority priority,
                                                 int badgeNumber,
                                                 @Nullable String iconImagePath,
                                                 @NonNull String startParameter) {
        // The time is passed through unchanged; a time already in the past is not rejected here.
        PushInternal.getInstance()
            .scheduleLocalNotification(context,
                title, text,
                notificationTime,
                sound,
                priority,
                badgeNumber,
                iconImagePath,
                startParameter);
    }

    /**
     * cancel local notification
     *
     * @param context context
     * @param startParameter startParameter that you passed when scheduling
     * @return true if successfully cancelled
     */
    public static boolean cancelLocalNotification(@NonNull Context context, @NonNull String startParameter) {
        // Cancellation is keyed by startParameter, so it must equal the value given when
        // scheduling.
        return PushInternal.getInstance()
            .cancelLocalNotification(context, startParameter);
    }

    /**
     * cancel all local notifications
     *
     * @param context context
     */
    public static void cancelAllLocalNotification(@NonNull Context context) {
        PushInternal.getInstance()
            .cancelAllLocalNotification(context);
    }

    /**
     * Process the launch intent
     *
     * @param context context
     */
    public static void processIntent(@NonNull Context context) {
        // Launch callbacks are dispatched from here, so it must run after initialize has
        // registered the callback.
        PushInternal.getInstance().processIntent(context);
    }
}
