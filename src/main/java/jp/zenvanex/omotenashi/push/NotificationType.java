/*
 * Maps a launch intent's action string to whether the app was opened from a remote notification, a
 * local notification, or neither, with null or unmatched actions giving Unknown.
 */
package jp.zenvanex.omotenashi.push;

import androidx.annotation.Nullable;

/**
 * internal utility class for notifications
 */
class NotificationType {
    enum Type {Local, Remote, Unknown}

    private NotificationType() {
    }

    public static Type getNotificationTypeFromAction(@Nullable String action) {
        if (action == null) {
            return Type.Unknown;
        } else if (action.equals("jp.co.zenvanex.sdk.launch_from_remote_notification")) {
            return Type.Remote;
        } else if (action.startsWith("jp.co.zenvanex.sdk.launch_from_local_notification")) {
            return Type.Local;
        } else {
            return Type.Unknown;
        }
    }
}
