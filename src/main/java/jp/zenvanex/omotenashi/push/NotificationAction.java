/*
 * Defines the action strings that mark an app launch as coming from a local or a remote
 * notification, and converts between a local action and its label.
 */
package jp.zenvanex.omotenashi.push;

import androidx.annotation.NonNull;

class NotificationAction {
    static final String LAUNCH_FROM_LOCAL_NOTIFICATION = "jp.co.zenvanex.sdk.launch_from_local_notification";
    static final String LAUNCH_FROM_REMOTE_NOTIFICATION = "jp.co.zenvanex.sdk.launch_from_remote_notification";

    private NotificationAction() {
    }

    /**
     * Builds "<local action>_<label>"; for example, label "a" gives
     * "jp.co.zenvanex.sdk.launch_from_local_notification_a".
     */
    public static String getLocalNotificationActionWithLabel(@NonNull String label) {
        return String.format("%s_%s", LAUNCH_FROM_LOCAL_NOTIFICATION, label);
    }

    /**
     * Throws IllegalArgumentException for any action that does not start with the local prefix.
     * Otherwise it removes the prefix and underscore, so LAUNCH_FROM_LOCAL_NOTIFICATION + "_a"
     * gives "a".
     */
    public static String getLocalNotificationLabelFromAction(@NonNull String action) throws IllegalArgumentException {
        if (!action.startsWith(LAUNCH_FROM_LOCAL_NOTIFICATION)) {
            throw new IllegalArgumentException();
        }
        return action.replace(LAUNCH_FROM_LOCAL_NOTIFICATION + "_", "");
    }
}
