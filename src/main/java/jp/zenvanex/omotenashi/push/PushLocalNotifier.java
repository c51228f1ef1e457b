/*
 * Turns a local push model into a posted system notification. The constructor parses the model's
 * string notification id and builds a NotifierUtility from the title, message, image path and
 * launch intent. If the id is not an integer, the utility stays null and show only logs. Otherwise
 * show fills a Notification.Builder from the ConfigModel and the utility, then hands it to notify,
 * which posts it under the parsed id.
 */
package jp.zenvanex.omotenashi.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.zenvanex.omotenashi.core.OmoteLog;

class PushLocalNotifier {

    /**
     * Null when the notification id failed to parse; show checks this first, so notify can use it
     * without its own check.
     */
    @Nullable
    private NotifierUtility _notifierUtility;


    public PushLocalNotifier(
            @NonNull Context context,
            @NonNull PushLocalDataModel pushLocalDataModel,
            @NonNull Intent intent) {

        // Example: id "42" posts as notification 42, while "4a" throws NumberFormatException here
        // and nothing is ever shown.
        try {
            _notifierUtility = new NotifierUtility(context, pushLocalDataModel.getTitle(),
                    pushLocalDataModel.getMessage(),
                    Integer.parseInt(pushLocalDataModel.getNotificationId()),
                    pushLocalDataModel.getImagePath(), intent);
        } catch (NumberFormatException e) {
            OmoteLog.e("Notification ID should be an integer: %s", pushLocalDataModel.getNotificationId());
        }
    }


    public void show(@NonNull ConfigModel configModel) {
        if (_notifierUtility == null) {
            OmoteLog.e("_notifierUtility is null");
            return;
        }

        final Notification.Builder builder = _notifierUtility.createBuilder();

        builder.setSmallIcon(configModel.getNotificationSmallIcon());
        builder.setTicker(configModel.getNotificationTitle());
        _notifierUtility.setLargeIcon(configModel, builder);
        _notifierUtility.setMessageTitle(configModel, builder);
        builder.setContentText(_notifierUtility.getMessageText());
        _notifierUtility.setDefaults(configModel, builder);
        builder.setAutoCancel(true);
        _notifierUtility.setContentIntent(builder);
        _notifierUtility.setBigTextStyle(builder);
        // From O on a notification needs a channel; this one is always posted to the channel with
        // id "default".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("default");
        }

        builder.setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            builder.setShowWhen(true);
        }
        notify(builder);
    }


    private void notify(@NonNull Notification.Builder builder) {
        NotificationManager notificationManager = _notifierUtility.getManager();
        if (notificationManager == null) {
            OmoteLog.e("notificationManager is null");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationManager.notify(_notifierUtility.getNotificationId(), builder.build());
        } else {
            //noinspection deprecation
            notificationManager.notify(_notifierUtility.getNotificationId(), builder.getNotification());
        }
    }
}
