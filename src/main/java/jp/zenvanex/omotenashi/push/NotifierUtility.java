/*
 * Holds one notification's title, text, image path, id and launch intent, and applies them to an
 * Android Notification.Builder. createBuilder supplies a builder tied to the primary channel on
 * Android O and later, and each setter fills part of it, branching on the SDK level where platform
 * APIs differ. The PendingIntent is built once in the constructor. After that, fields are only
 * read, so setters may be called in any order, except the two style setters. getManager and
 * getNotificationId supply what is needed to post the result.
 */
package jp.zenvanex.omotenashi.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class NotifierUtility {
    /**
     * Channel id passed to the builder on Android O and later; the notification goes to this
     * channel.
     */
    static final String PRIMARY_CHANNEL = "default";

    @NonNull
    private final Context mContext;
    @Nullable
    private final String mTitle;
    @NonNull
    private final String mText;
    @Nullable
    private final String mImagePath;
    /**
     * Not final, unlike the other fields, but only the constructor assigns it.
     */
    @Nullable
    private PendingIntent mLaunchIntent;
    private final int mNotificationId;

    NotifierUtility(@NonNull Context context,
                    @Nullable String title,
                    @NonNull String text,
                    int notificationId,
                    @Nullable String imagePath,
                    @NonNull Intent launchIntent) {
        mContext = context;
        mTitle = title;
        mText = text;
        mImagePath = imagePath;
        mNotificationId = notificationId;
        // The notification id doubles as the PendingIntent request code, and FLAG_CANCEL_CURRENT
        // replaces any earlier intent with that code, so reusing an id drops the old extras.
        // FLAG_IMMUTABLE: from Android 12 every PendingIntent must say whether it is mutable.
        mLaunchIntent = PendingIntent.getActivity(
                context, notificationId, launchIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @NonNull
    Notification.Builder createBuilder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // on Android O+, we need to specify notification channel
            return new Notification.Builder(mContext, PRIMARY_CHANNEL);
        } else {
            return new Notification.Builder(mContext);
        }
    }

    /**
     * Prefers the image at mImagePath, scaled to the platform's large-icon size. It falls back to
     * the large-icon drawable from config when decoding gives no bitmap.
     */
    void setLargeIcon(@NonNull ConfigModel config, @NonNull Notification.Builder builder) {
        Bitmap bitmapWithImagePath = BitmapFactory.decodeFile(mImagePath);
        if (bitmapWithImagePath != null) {
            // Width and height come from the system dimensions, so a source image of any size is
            // resized to the standard large-icon box; true asks for filtered scaling.
            Bitmap largeIcon = Bitmap.createScaledBitmap(bitmapWithImagePath,
                    mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                    mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height), true);
            builder.setLargeIcon(largeIcon);
        } else {
            int drawableId = config.getNotificationLargeIcon();
            // Icon.createWithResource and the Icon overload of setLargeIcon need API 23, so older
            // devices decode the drawable into a Bitmap instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), drawableId);
                builder.setLargeIcon(largeIcon);
            } else {
                Icon largeIcon = Icon.createWithResource(mContext, drawableId);
                builder.setLargeIcon(largeIcon);
            }
        }
    }

    /**
     * Only applied below O; from O on, sound, vibration and lights are set on the notification
     * channel, not per notification.
     */
    void setDefaults(@NonNull ConfigModel config, @NonNull Notification.Builder builder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setDefaults(config.getDefaultNotificationOptions());
        }
    }

    void setContentIntent(@NonNull Notification.Builder builder) {
        if (mLaunchIntent != null) {
            builder.setContentIntent(mLaunchIntent);
        }
    }

    /**
     * The builder keeps one style, so a later setBigPictureStyle with a non-null bitmap replaces
     * this expanded text.
     */
    void setBigTextStyle(@NonNull Notification.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.BigTextStyle style = new Notification.BigTextStyle();
            style.bigText(mText);
            builder.setStyle(style);
        }
    }

    void setBigPictureStyle(@NonNull Notification.Builder builder, @Nullable Bitmap bigPicture) {
        // A null bigPicture leaves any earlier style, such as big text, in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && bigPicture != null) {
            Notification.BigPictureStyle style = new Notification.BigPictureStyle();
            style.bigPicture(bigPicture);
            // The body text becomes the line shown under the picture when the notification is
            // expanded.
            style.setSummaryText(getMessageText());
            builder.setStyle(style);
        }
    }

    void setMessageTitle(@NonNull ConfigModel config, @NonNull Notification.Builder builder) {
        if (TextUtils.isEmpty(mTitle)) {
            // if provided title is null or empty, use default value
            builder.setContentTitle(config.getNotificationTitle());
        } else {
            builder.setContentTitle(mTitle);
        }
    }

    @NonNull
    NotificationManager getManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @NonNull
    String getMessageText() {
        return mText;
    }

    /**
     * Also the PendingIntent request code, so notifications sharing an id share one launch intent.
     */
    int getNotificationId() {
        return mNotificationId;
    }
}
