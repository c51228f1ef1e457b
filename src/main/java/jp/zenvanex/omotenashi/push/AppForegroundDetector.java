/*
 * Decides whether the app's UI is in front of the user. isAppForeground runs its checks in order
 * and returns false at the first one that fails: keyguard locked, screen not interactive, or no
 * foreground process of this package. Below Lollipop it also requires the top task's top activity
 * to belong to this package.
 */
package jp.zenvanex.omotenashi.push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;

import java.util.List;

final class AppForegroundDetector {

    private AppForegroundDetector() {
    }

    static boolean isAppForeground(@NonNull final Context context) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // A locked keyguard counts as background even when the app's activity sits on top behind
        // it.
        if (myKM.inKeyguardRestrictedInputMode()) {
            return false;
        }
        if (isScreenOff(context)) {
            return false;
        }
        if (!isAppForegroundByProcess(context)) {
            return false;
        }
        // From Lollipop on, the process check is the final answer; the running-tasks check applies
        // only to older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return isAppForegroundBeforeKitkat(context);
    }

    private static boolean isScreenOff(@NonNull Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // isInteractive exists from API 20 (KITKAT_WATCH); below that, the older isScreenOn call
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return !powerManager.isInteractive();
        } else {
            return !powerManager.isScreenOn();
        }
    }

    private static boolean isAppForegroundBeforeKitkat(@NonNull Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Asking for one task returns at most the top one, so an empty list leaves nothing to
            // compare and yields false.
            List<ActivityManager.RunningTaskInfo> processList = activityManager.getRunningTasks(1);

            if (processList.size() == 0) {
                return false;
            }
            // 1番目は実行中のアプリ !!
            ActivityManager.RunningTaskInfo topProcessInfo = processList.get(0);
            return topProcessInfo.topActivity.getPackageName().equals(context.getPackageName());
        } catch (SecurityException e) {
            // getRunningTasks requires permission android.permission.GET_TASKS when SDK < LOLLIPOP
            // if not permitted, this block will be executed
            return false;
        }
    }

    private static boolean isAppForegroundByProcess(@NonNull Context context) {
        List<ActivityManager.RunningAppProcessInfo> processVector =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                        .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processVector) {
            // Only processes ranked IMPORTANCE_FOREGROUND count, so a process of this app with any
            // other importance is skipped.
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            // A process may host several packages, so each entry in pkgList is compared with this
            // app's package name.
            for (String pkgName : process.pkgList) {
                if (pkgName.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
