/*
 * Handles the broadcast from a local-notification alarm. It first completes the notification in
 * PushInternal (alarm cancelled and database row removed), then rebuilds the model from the
 * intent's JSON, clears passed or duplicate rows, and reports to the callback as foreground or
 * background. Only in the background does it post a system notification whose tap opens
 * AppLauncherActivity with the same action.
 */
package jp.zenvanex.omotenashi.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import jp.zenvanex.omotenashi.core.OmoteLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLocalNotificationReceiver extends BroadcastReceiver {

    public PushLocalNotificationReceiver() {
    }

    @Override
    public void onReceive(@Nullable Context context, @Nullable Intent intent) {

        OmoteLog.d("Local Notification Received.");

        // The action is required because completeLocalNotification maps it back to the label.
        if (context == null || intent == null || intent.getAction() == null) {
            OmoteLog.d("Received null context or intent.");
            return;
        }

        // Data Extra
        String dataJsonString = intent.getStringExtra(PushLocalDataModel.LOCAL_DATA_KEY);

        // dataがない場合は何もしない
        if (dataJsonString == null) {
            // Returns before completion, so the alarm and stored row are left as they are.
            return;
        }

        // Notification IDを削除する
        PushInternal.getInstance().completeLocalNotification(context, intent.getAction());

        OmoteLog.d(dataJsonString);

        try {
            // The row is already removed, so a parse failure loses this notification without
            // showing it.
            JSONObject jsonObject = new JSONObject(dataJsonString);
            PushLocalDataModel localDataModel = new PushLocalDataModel(jsonObject);

            // ブロードキャストを受け取った場合、過去のものと同じものを消すようにする
            PushInternal.getInstance().removePassedAndSameNotification(context, localDataModel);

            // アプリがフォアグランドかどうかを確かめる
            boolean isForeground = AppForegroundDetector.isAppForeground(context);

            // 受信リスナーのコール
            PushCallback callback = PushInternal.getInstance().getCallback();
            // The callback is set only in a process where initialize has run, for example not
            // after a cold start that only this alarm triggered.
            if (callback != null) {
                // 受信リスナーのコール (Local Notification)
                if (isForeground) {
                    callback.onLocalNotificationReceivedInForeground(localDataModel);
                } else {
                    callback.onLocalNotificationReceivedInBackground(localDataModel);
                }
            } else {
                OmoteLog.v("PushInternal is not initialized.");
            }

            // A foreground app gets only the callback; no system notification is posted.
            if (!isForeground) {
                Intent generalIntent = new Intent();
                // Targets the launcher activity by class name inside this package.
                generalIntent.setClassName(context.getPackageName(), AppLauncherActivity.class.getCanonicalName());
                // Keeps the alarm's action so processIntent can classify the launch as local.
                generalIntent.setAction(intent.getAction());
                generalIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Opens the task from a non-activity context and reuses an existing
                // AppLauncherActivity rather than stacking a new one.
                generalIntent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                // Intentにextraで内容を追加する
                generalIntent.putExtras(AppLaunchIntentFactory.createBundleExtra(
                        intent.getAction(),
                        localDataModel));

                // Local通知の場合
                PushLocalNotifier notifier = new PushLocalNotifier(context, localDataModel, generalIntent);
                // Notification look comes from ConfigModel, and generalIntent is what tapping the
                // notification opens.
                notifier.show(new ConfigModel(context));
            }
        } catch (JSONException e) {
            OmoteLog.printStackTrace(e);
        }
    }
}
