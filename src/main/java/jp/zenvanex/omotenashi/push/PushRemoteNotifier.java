/*
 * Builds and posts the system notification for a received FCM push. The constructor parses the
 * model's notification id and creates a NotifierUtility with only the message text and launch
 * intent, so the title comes from ConfigModel. show fills the builder with icons, title, text,
 * category, priority, defaults and content intent. notify then posts it at once with a big text
 * style or, when the model has a large image URL, after a background image download with a big
 * picture style.
 */
package jp.zenvanex.omotenashi.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.zenvanex.omotenashi.core.OmoteLog;

class PushRemoteNotifier {

    /**
     * Null when the notification id is not an integer; show returns early then, and the private
     * helpers rely on that.
     */
    @Nullable
    private NotifierUtility _notifierUtility;
    @NonNull
    private final PushRemoteDataModel _model;


    public PushRemoteNotifier(
            @NonNull Context context,
            @NonNull PushRemoteDataModel pushRemoteDataModel,
            @NonNull Intent intent) {

        this._model = pushRemoteDataModel;

        // Example: id "7" posts as notification 7, while "" from a payload without a message
        // object throws and leaves the utility null.
        try {
            _notifierUtility = new NotifierUtility(
                    context,
                    null,
                    pushRemoteDataModel.getMessage(),
                    Integer.parseInt(pushRemoteDataModel.getNotificationId()),
                    null,
                    intent);
        } catch (NumberFormatException e) {
            OmoteLog.e("Notification ID should be an integer: %s", pushRemoteDataModel.getNotificationId());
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
        // The title is always the configured one, because the utility was given a null title.
        builder.setContentTitle(configModel.getNotificationTitle());
        builder.setContentText(_notifierUtility.getMessageText());
        setCategory(_model, builder);
        setPriority(_model, builder);
        _notifierUtility.setDefaults(configModel, builder);

        builder.setAutoCancel(true);
        _notifierUtility.setContentIntent(builder);

        notify(builder, _model);
    }


    @Nullable
    private String getCategoryValue(@Nullable PushRemoteDataModel.CategoryType categoryType) {
        // Notification categories exist from Lollipop on; earlier versions and unknown categories
        // yield null, which setCategory skips.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (categoryType == null) {
                return null;
            }

            switch (categoryType) {
                case PROMO:
                    return Notification.CATEGORY_PROMO;
                case SOCIAL:
                    return Notification.CATEGORY_SOCIAL;
                default:
                    return null;
            }
        } else {
            return null;
        }
    }


    private int getPriorityValue(@Nullable PushRemoteDataModel.PriorityType priorityType) {
        // Builder priority is only set from Jelly Bean up to, but not including, O, because from O
        // on the channel's importance controls ranking. A null priority maps to PRIORITY_DEFAULT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && priorityType != null) {

            switch (priorityType) {
                case HIGH:
                    return Notification.PRIORITY_HIGH;
                case DEFAULT:
                    return Notification.PRIORITY_DEFAULT;
                case LOW:
                    return Notification.PRIORITY_LOW;
                default:
                    return Notification.PRIORITY_DEFAULT;
            }
        }
        return Notification.PRIORITY_DEFAULT;
    }


    private void setCategory(@NonNull PushRemoteDataModel pushRemoteDataModel, @NonNull final Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String categoryValue = getCategoryValue(pushRemoteDataModel.getCategory());
            if (categoryValue != null) {
                //noinspection ResourceType
                builder.setCategory(categoryValue);
            }
        }
    }


    private void setPriority(@NonNull PushRemoteDataModel pushRemoteDataModel, @NonNull final Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //noinspection ResourceType
            builder.setPriority(getPriorityValue(pushRemoteDataModel.getPriority()));
        }
    }


    private void notify(@NonNull final Notification.Builder builder, @NonNull PushRemoteDataModel pushRemoteDataModel) {
        final NotificationManager notificationManager = _notifierUtility.getManager();

        if (notificationManager == null) {
            OmoteLog.e("notificationManager is null");
            return;
        }

        // Before Jelly Bean neither a style nor an image is applied, and the deprecated
        // getNotification builds the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("default");
            }
            // The image is fetched off the main thread and the notification is posted only when
            // the download finishes; a failed download passes a null bitmap into the picture
            // style.
            if (pushRemoteDataModel.getLargeImageUrl() != null) {
                // Show BigPictureStyle Notification.
                UtilImageLoader utilImageLoader = new UtilImageLoader((@Nullable Bitmap bitmap) -> {
                    _notifierUtility.setBigPictureStyle(builder, bitmap);
                    // Runs from onPostExecute on the main thread after show has returned; unlike
                    // the text branch, no when time is set here.
                    notificationManager.notify(_notifierUtility.getNotificationId(), builder.build());
                });
                utilImageLoader.execute(pushRemoteDataModel.getLargeImageUrl());
            } else {
                // Show Normal Notification.
                // BigTextStyle is used when there is no large image.
                _notifierUtility.setBigTextStyle(builder);
                // Stamps the posting time and, from API 17 on, shows it explicitly.
                builder.setWhen(System.currentTimeMillis());
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    builder.setShowWhen(true);
                }
                notificationManager.notify(_notifierUtility.getNotificationId(), builder.build());
            }
        } else {
            //noinspection deprecation
            notificationManager.notify(_notifierUtility.getNotificationId(), builder.getNotification());
        }
    }

}
