/*
 * Listens for boot, clock, time zone and date changes, for replacement of this app and for a
 * custom reset action, and on each asks PushInternal to reschedule local notifications. Package
 * add and replace broadcasts count only when they carry this app's uid.
 */
package jp.zenvanex.omotenashi.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.zenvanex.omotenashi.core.OmoteLog;

public class NotificationResetReceiver extends BroadcastReceiver {

    /**
     * Custom action a sender can broadcast to force rescheduling; it is matched the same way as
     * the system actions in the first list.
     */
    public static final String REREGISTER_NOTIFICATION_INTENT =
            "jp.co.zenvanex.omotenashi.ResetNotification";

    private static final List<String> _actionsList = Collections.unmodifiableList(Arrays.asList(
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_DATE_CHANGED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            REREGISTER_NOTIFICATION_INTENT
    ));

    /**
     * These actions fire for any package, so they are kept apart and checked against the uid
     * extra.
     */
    private static final List<String> _packageActionsList = Collections.unmodifiableList(Arrays.asList(
            Intent.ACTION_PACKAGE_ADDED,
            Intent.ACTION_PACKAGE_REPLACED
    ));

    public NotificationResetReceiver() {
    }

    @Override
    public void onReceive(@NonNull Context context,
                          @NonNull Intent intent) {
        String action = intent.getAction();
        // getAction can be null; TextUtils.isEmpty covers both null and empty, so such intents are
        // ignored.
        if (TextUtils.isEmpty(action)) {
            OmoteLog.d("Received broadcast: Empty");
            return;
        }
        OmoteLog.d("Received broadcast:" + action);

        if (doesActionNeedToReRegister(action, context, intent)) {
            PushInternal.getInstance().rescheduleLocalNotification(context);
        }
    }

    /**
     * Returns true for any action in the first list. A package action returns true only when its
     * uid extra matches this app's uid. Any other action returns false.
     */
    private boolean doesActionNeedToReRegister(@NonNull String action,
                                               @NonNull Context context,
                                               @NonNull Intent intent) {
        for (String registeredAction : _actionsList) {
            if (TextUtils.equals(registeredAction, action)) return true;
        }

        for (String registeredAction : _packageActionsList) {
            if (TextUtils.equals(registeredAction, action)) {
                // Reads the UID extra, an int, and compares it with this app's uid. It must be
                // present and equal, otherwise the package action is ignored.
                int extraUid = intent.getIntExtra(Intent.EXTRA_UID, -1);
                if (extraUid == -1) return false;

                int targetUid = context.getApplicationInfo().uid;

                if (extraUid == targetUid) {
                    return true;
                }
            }
        }

        return false;
    }
}
