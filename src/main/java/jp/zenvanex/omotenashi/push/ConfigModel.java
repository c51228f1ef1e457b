/*
 * Reads the push settings from this app's manifest meta-data once, at construction, into final
 * fields that notification and launch code read through package-private getters. The constructor
 * fetches ApplicationInfo with GET_META_DATA first because every other lookup reads its metaData
 * bundle. Missing required settings fail at once: an unknown package or no launch activity raises
 * IllegalStateException, and a missing small icon or a sender ID without the ID prefix raises
 * InvalidSettingException. Optional settings fall back to the app icon, to sound, vibration and
 * lights being on, and to the channel name Default.
 */
package jp.zenvanex.omotenashi.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import jp.zenvanex.omotenashi.core.InvalidSettingException;
import jp.zenvanex.omotenashi.core.OmoteLog;

class ConfigModel {

    private static final String KEY_SENDER_ID = "OMOTENASHI_PUSH_SENDER_ID";
    private static final String KEY_LAUNCH_ACTIVITY = "OMOTENASHI_PUSH_LAUNCH_ACTIVITY";
    private static final String KEY_NOTIFICATION_SMALL_ICON = "OMOTENASHI_PUSH_NOTIFICATION_SMALLICON";
    private static final String KEY_NOTIFICATION_LARGE_ICON = "OMOTENASHI_PUSH_NOTIFICATION_LARGEICON";
    private static final String KEY_NOTIFICATION_ENABLE_SOUND = "OMOTENASHI_PUSH_NOTIFICATION_ENABLE_SOUND";
    private static final String KEY_NOTIFICATION_ENABLE_VIBRATE = "OMOTENASHI_PUSH_NOTIFICATION_ENABLE_VIBRATE";
    private static final String KEY_NOTIFICATION_ENABLE_LIGHTS = "OMOTENASHI_PUSH_NOTIFICATION_ENABLE_LIGHTS";
    private static final String KEY_NOTIFICATION_CHANNEL_NAME = "OMOTENASHI_PUSH_NOTIFICATION_CHANNEL_NAME";
    private static final String SENDER_ID_PREFIX = "ID";
    private static final String NOTIFICATION_CHANNEL_DEFAULT_NAME = "Default";

    @NonNull
    private final String mNotificationTitle;
    @NonNull
    private final String mLaunchActivity;
    @NonNull
    private final String mSenderId;
    @DrawableRes
    private final int mNotificationSmallIcon;
    @DrawableRes
    private final int mNotificationLargeIcon;
    private final boolean mNotificationEnableSound;
    private final boolean mNotificationEnableVibrate;
    private final boolean mNotificationEnableLights;
    @NonNull
    private final String mNotificationChannelName;

    ConfigModel(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = getApplicationInfo(context, packageManager);

        // The notification title is the app's label as the package manager reports it.
        mNotificationTitle = packageManager.getApplicationLabel(applicationInfo).toString();
        mLaunchActivity = getLaunchActivityName(applicationInfo, packageManager, context.getPackageName());
        mNotificationSmallIcon = getNotificationSmallIcon(applicationInfo);
        mNotificationLargeIcon = getNotificationLargeIcon(applicationInfo);
        mSenderId = getSenderId(applicationInfo);
        mNotificationEnableSound = getNotificationEnableSound(applicationInfo);
        mNotificationEnableVibrate = getNotificationEnableVibrate(applicationInfo);
        mNotificationEnableLights = getNotificationEnableLights(applicationInfo);
        mNotificationChannelName = getNotificationChannelNameFromManifest(context, applicationInfo);
    }

    @NonNull
    private static String getNotificationChannelNameFromManifest(@NonNull Context context, @NonNull ApplicationInfo applicationInfo) {
        // A meta-data value may be an Integer, which is resolved as a string resource ID, or a
        // literal String. Any other type, or an absent key, falls back to Default.
        Object channelName = applicationInfo.metaData.get(KEY_NOTIFICATION_CHANNEL_NAME);
        if (channelName instanceof Integer) {
            return context.getResources().getString((Integer) channelName);
        } else if (channelName instanceof String) {
            OmoteLog.i("set Notification channel : %s", channelName);
            return (String) channelName;
        }
        OmoteLog.e("Notification channel name does not defined in resources. Using 'Default'");
        return NOTIFICATION_CHANNEL_DEFAULT_NAME;
    }

    @NonNull
    private ApplicationInfo getApplicationInfo(@NonNull Context context, @NonNull PackageManager packageManager) {
        try {
            return packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is unchecked, so creating a ConfigModel fails for the caller instead
            // of yielding a partial configuration.
            throw new IllegalStateException(String.format("Package (%s) not found.", context.getPackageName()));
        }
    }

    @NonNull
    private String getLaunchActivityName(@NonNull ApplicationInfo applicationInfo, @NonNull PackageManager packageManager, @NonNull String packageName) {
        // An explicit OMOTENASHI_PUSH_LAUNCH_ACTIVITY entry takes precedence over the launcher
        // lookup below.
        String launchActivityName = applicationInfo.metaData.getString(KEY_LAUNCH_ACTIVITY);
        if (launchActivityName != null) {
            return launchActivityName;
        }

        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The query covers every installed launcher activity, so the loop takes the first one
        // whose package is this app's; when this app has several, query order decides.
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(launchIntent, 0);
        for (ResolveInfo resolveInfo : resolves) {
            if (packageName.equals(resolveInfo.activityInfo.packageName)) {
                return resolveInfo.activityInfo.name;
            }
        }
        throw new IllegalStateException("Launch activity is not defined.");
    }

    @DrawableRes
    private int getNotificationSmallIcon(@NonNull ApplicationInfo applicationInfo) {
        // The key is checked with containsKey rather than read with a getInt default, so a missing
        // small icon is an error instead of resource 0.
        if (!applicationInfo.metaData.containsKey(KEY_NOTIFICATION_SMALL_ICON)) {
            throw new InvalidSettingException(KEY_NOTIFICATION_SMALL_ICON, "is not properly defined in AndroidManifest.xml");
        }
        return applicationInfo.metaData.getInt(KEY_NOTIFICATION_SMALL_ICON);
    }

    @DrawableRes
    private int getNotificationLargeIcon(@NonNull ApplicationInfo applicationInfo) {
        // A missing key reads as 0, which is never a valid resource ID, so 0 selects the
        // application icon instead.
        int largeIcon = applicationInfo.metaData.getInt(KEY_NOTIFICATION_LARGE_ICON, 0);
        if (largeIcon == 0) {
            largeIcon = applicationInfo.icon;
        }
        return largeIcon;
    }

    @NonNull
    private String getSenderId(@NonNull ApplicationInfo applicationInfo) {
        // An absent key reads as the empty string, which fails the prefix check. For a value such
        // as "ID12345", the check passes and the replace leaves "12345".
        String senderId = applicationInfo.metaData.getString(KEY_SENDER_ID, "");
        if (!senderId.startsWith(SENDER_ID_PREFIX)) {
            throw new InvalidSettingException(KEY_SENDER_ID, String.format("Wrong senderId (should begin with 'ID'): %s", senderId));
        }
        senderId = senderId.replace(SENDER_ID_PREFIX, "");
        return senderId;
    }

    /**
     * An absent key defaults to true, as it does for vibration and lights, so each feature stays
     * on unless the manifest sets it to false.
     */
    private boolean getNotificationEnableSound(@NonNull ApplicationInfo applicationInfo) {
        return applicationInfo.metaData.getBoolean(KEY_NOTIFICATION_ENABLE_SOUND, true);
    }


    private boolean getNotificationEnableVibrate(@NonNull ApplicationInfo applicationInfo) {
        return applicationInfo.metaData.getBoolean(KEY_NOTIFICATION_ENABLE_VIBRATE, true);
    }

    private boolean getNotificationEnableLights(@NonNull ApplicationInfo applicationInfo) {
        return applicationInfo.metaData.getBoolean(KEY_NOTIFICATION_ENABLE_LIGHTS, true);
    }

    @NonNull
    String getLaunchActivityName() {
        return mLaunchActivity;
    }

    @NonNull
    String getNotificationTitle() {
        return mNotificationTitle;
    }

    @Nullable
    String getSenderId() {
        return mSenderId;
    }

    @DrawableRes
    int getNotificationSmallIcon() {
        return mNotificationSmallIcon;
    }

    @DrawableRes
    int getNotificationLargeIcon() {
        return mNotificationLargeIcon;
    }

    /**
     * Starts with all three default flags and clears each one that is disabled; for example, sound
     * off with the rest on gives DEFAULT_VIBRATE | DEFAULT_LIGHTS.
     */
    int getDefaultNotificationOptions() {
        int options = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

        if (!mNotificationEnableSound) {
            options &= ~Notification.DEFAULT_SOUND;
        }
        if (!mNotificationEnableVibrate) {
            options &= ~Notification.DEFAULT_VIBRATE;
        }
        if (!mNotificationEnableLights) {
            options &= ~Notification.DEFAULT_LIGHTS;
        }

        return options;
    }

    @NonNull
    String getNotificationChannelName() {
        return mNotificationChannelName;
    }
}
