/*
 * Runs push and local notifications for the SDK through one instance per process. initialize must
 * run first: it stores the callback, gets or creates the Firebase app, creates the notification
 * channel and registers the reset receiver once. startPush polls until an app viewer id exists,
 * then updateCountry fetches the FCM token, and sendUidAndTokenWithListener caches token and
 * country in _token and _country before posting the upload to the main thread. Later calls compare
 * against those cached values and skip sends where nothing changed. Each local notification is a
 * row in NotificationPool plus one exact alarm, keyed by the action built from its label;
 * PushLocalNotificationReceiver completes it when the alarm fires.
 */
package jp.zenvanex.omotenashi.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Iterator;

import jp.zenvanex.omotenashi.core.Component;
import jp.zenvanex.omotenashi.core.EventApiListener;
import jp.zenvanex.omotenashi.core.OmoteLog;
import jp.zenvanex.omotenashi.core.Omotenashi;

import org.json.JSONException;
import org.json.JSONObject;

class PushInternal {

    /**
     * Name of the Firebase app built from caller-supplied options, kept apart from the default
     * app.
     */
    private static final String FIREBASE_INSTANCE_NAME = "omo-fcm";

    /**
     * Null until initialize runs; each initialize call replaces it. processIntent throws while it
     * is null, and every other path just skips the callback.
     */
    @Nullable
    PushCallback _callback;

    /**
     * Last country code cached by sendUidAndTokenWithListener; null until the first send.
     * registerTokenToOmotenashi refuses to send while it is empty.
     */
    @Nullable
    private String _country;

    /**
     * Last FCM token cached before an upload; isNewToken compares against it, and null counts as
     * different from any token.
     */
    @Nullable
    private String _token;

    /**
     * Set only by the first successful initialize; later calls keep this app even if they pass
     * other options.
     */
    @Nullable
    private FirebaseApp firebaseApp;

    /**
     * Non-null once registered, which makes registration a one-time step per process.
     */
    @Nullable
    private NotificationResetReceiver _resetReceiver;

    private PushInternal() {
        // Do nothing.
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * under the JVM's class-initialization lock.
     */
    private static class PushHolder {
        private static final PushInternal instance = new PushInternal();
    }

    @NonNull
    public static PushInternal getInstance() {
        return PushHolder.instance;
    }

    @Nullable
    public PushCallback getCallback() {
        return _callback;
    }

    public void initialize(@NonNull Context context,
                           @Nullable FirebaseOptions firebaseOptions,
                           @NonNull PushCallback callback) {
        // Callback registration
        _callback = callback;

        if (this.firebaseApp == null) {
            try {
                // Firebase initialize
                if (firebaseOptions != null) {
                    // Creates a named app from the given options; initializeApp throws
                    // IllegalStateException if that name already exists in the process.
                    this.firebaseApp = FirebaseApp.initializeApp(context, firebaseOptions, FIREBASE_INSTANCE_NAME);
                } else {
                    // Without options the default app must already exist; otherwise getInstance
                    // throws IllegalStateException.
                    this.firebaseApp = FirebaseApp.getInstance();
                }
            } catch (IllegalStateException e) {
                OmoteLog.e("Firebase initialize error: %s", e.getMessage());
                // Rethrown so the caller sees the failure; _callback is already stored and
                // firebaseApp stays null, so updateCountry will later log and return.
                throw e;
            }
        }

        // Runs on every initialize call; creating a channel whose id already exists only updates
        // its name.
        updateNotificationChannel(context);

        // Register a receiver for the dismissed notifications on the notification channel
        registerOriginalBroadcastReceiver(context);
    }

    /**
     * Register a receiver for the dismissed notifications on notification channels
     */
    private void registerOriginalBroadcastReceiver(@NonNull Context context) {
        // Registered once per process, so calling initialize() again adds no duplicate receiver.
        if (_resetReceiver != null) {
            return;
        }
        // The receiver object to register in the application context.
        _resetReceiver = new NotificationResetReceiver();

        IntentFilter filter = new IntentFilter();
        // The receiver only gets broadcasts carrying exactly this action.
        filter.addAction("jp.co.zenvanex.omotenashi.ResetNotification");

        // Registered on the application context so the receiver is tied to the process rather than
        // to the passed context.
        context.getApplicationContext().registerReceiver(_resetReceiver, filter);
    }

    /**
     * Firebaseの初期化
     *
     * @param context アプリケーションコンテキスト
     */
    @NonNull
    private FirebaseApp initializeFirebaseApp(@NonNull Context context) {
        return FirebaseApp.initializeApp(
                context,
                new FirebaseOptions.Builder()
                        .setApplicationId(context.getPackageName())
                        .setGcmSenderId(new ConfigModel(context).getSenderId())
                        .build(),
                FIREBASE_INSTANCE_NAME
        );
    }

    /**
     * 起動時などタイミングでnotification channelの登録を行う
     *
     * @param context context
     */
    public void updateNotificationChannel(@NonNull Context context) {
        // Notification Channelの登録
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26; below that nothing is registered.
            createNotificationChannel(context);
        }
    }


    /**
     * 通知の許可設定
     *
     * @param context Context
     * @param isEnabled 許可するかどうか
     */
    public void setNotificationsEnabled(@NonNull Context context, final boolean isEnabled) {
        // The local preference is saved before the server request, so it changes even if the
        // request later fails; the callback reports that outcome.
        Component.getInstance()
                .getPreference().setNotificationsEnabled(isEnabled);

        Omotenashi.sendIsEnablePush(isEnabled, Omotenashi.isSandbox(), new EventApiListener() {
            @Override
            public void onRequestResult(boolean isSucceeded) {
                // Looks up the callback when the response arrives, so a callback replaced by a
                // later initialize gets the result.
                PushCallback callback = PushInternal.getInstance().getCallback();
                if (callback != null) {
                    callback.onNotificationEnableChanged(PushCallback.Result.getResult(isSucceeded));
                }
            }
        });
    }

    /**
     * 通知が許可されているかを確認する
     *
     * @param context Context
     * @return 通知が許可されている場合は、true. 拒否されている場合は、false
     */
    public boolean isRemoteNotificationEnabled(@NonNull Context context) {
        return Component.getInstance().getPreference().isNotificationsEnabled();
    }

    void registerTokenToOmotenashi(@NonNull Context context, @NonNull String token) {
        // Drops a token equal to the cached one, e.g. cached "abc" and incoming "abc" returns here
        // with no callback.
        if (!isNewToken(token)) {
            OmoteLog.e("トークンが変更されないまま情報を送信しようとしています。キャンセルしました。");
            return;
        }

        // The country has to be cached first; a token that arrives earlier is dropped, not stored.
        if (TextUtils.isEmpty(_country)) {
            OmoteLog.e("国を登録する前にトークンを登録しようとしています。" +
                    "キャンセルしました。");
            return;
        }

        if (_callback != null) {
            _callback.onRegistrationTokenReceived(token);
        }

        // The token was not cached yet, so the repeated token check in sendUidAndToken passes.
        sendUidAndToken(context, token, _country);
    }

    public void sendIsEnablePush(@NonNull Context context, final boolean isEnabled) {
        // 初回設定処理
        Omotenashi.sendIsEnablePush(isEnabled, Omotenashi.isSandbox(),
            new EventApiListener() {
                @Override
                public void onRequestResult(boolean isSucceeded) {
                    if (_callback != null) {
                        // Reports whether the request succeeded, like setNotificationsEnabled.
                        _callback.onNotificationEnableChanged(PushCallback.Result.getResult(isSucceeded));
                    }
                }
            }
        );
    }

    public void sendUidAndToken(@NonNull Context context, @NonNull String token, @NonNull String countryCode) {
        // Sends when either value differs, e.g. same token but country "JP" against cached "US"
        // still sends.
        if (!isNewToken(token) && !isNewCountry(countryCode)) {
            OmoteLog.e("国およびトークンがどちらも変更されないまま情報を送信しようとしています。" +
                    "キャンセルしました。");
            return;
        }

        // No listener is passed, so no callback reports the result of this send.
        sendUidAndTokenWithListener(token, countryCode, Omotenashi.isSandbox(), null);
    }

    final void sendUidAndTokenWithListener(@NonNull String token, @NonNull String countryCode, boolean useSandbox,
                                           @Nullable EventApiListener listener) {
        // Both values are cached before the post runs, so a call made right after already sees
        // them as current. Empty values are ignored and leave the previous cache.
        setToken(token);
        setCountry(countryCode);

        // メインスレッドで安全に呼び出せるようにする．
        new Handler(Looper.getMainLooper()).post(() -> Omotenashi.sendUidAndToken(token, countryCode, useSandbox,
                listener)
        );
    }

    /**
     * プッシュを開始する
     * 1. UIDが発番されているので、UIDをサーバーに送る
     * 2. Tokenを取得してサーバーに送る
     */
    @MainThread
    void startPush(@NonNull final Context context, @NonNull final String countryCode) {
        // One handler on the main looper is used both to schedule the runnable and to reschedule
        // it.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Waits for a non-empty app viewer id, which the upload in updateCountry needs.
                if (!TextUtils.isEmpty(Omotenashi.getAppViewerId())) {
                    updateCountry(context, countryCode);
                } else {
                    // Removes any pending copy first so that only one instance of the runnable
                    // stays queued.
                    handler.removeCallbacks(this);
                    // Checks again every 1000 ms until the id appears.
                    handler.postDelayed(this, 1000);
                }
            }
        };

        // uidが作成されるまで定期的に実行します。
        handler.postDelayed(runnable, 1000);
    }

    void updateCountry(@NonNull final Context context, @NonNull final String countryCode) {
        // メインスレッドで安全に呼び出せるようにする．
        new Handler(Looper.getMainLooper()).post(() -> {
            // Happens when initialize failed or never ran; no token is requested.
            if (this.firebaseApp == null) {
                OmoteLog.e("Firebase is not initialized.");
                return;
            }

            // Asks the app's instance id for its token; OnCompleteInstanceIdListener logs failures
            // and passes only successful tokens on.
            FirebaseInstanceId.getInstance(this.firebaseApp)
                    .getInstanceId()
                    .addOnCompleteListener(new OnCompleteInstanceIdListener() {
                        @Override
                        protected void onTokenReceived(@NonNull String token) {
                            // tokenが前回と変わっていたらOnRegistrationTokenReceivedを呼ぶ
                            if (isNewToken(token) && _callback != null) {
                                // Checked before sendUidAndTokenWithListener caches the token, so
                                // the callback fires only for a token that differs from the cache.
                                _callback.onRegistrationTokenReceived(token);
                            }

                            // Always sends, even when token and country are unchanged, and reports
                            // the result as a country change.
                            sendUidAndTokenWithListener(token, countryCode, Omotenashi.isSandbox(), new EventApiListener() {
                                @Override
                                public void onRequestResult(boolean isSucceeded) {
                                    if (_callback != null) {
                                        _callback.onNotificationCountryChanged(PushCallback.Result.getResult(isSucceeded));
                                    }
                                }
                            });
                        }
                    });
        });
    }


    /**
     * 利用していたプッシュ通知の予約処理を再登録する
     *
     * @param context Context
     */
    public void rescheduleLocalNotification(@NonNull Context context) {
        // Notificationの再予約
        NotificationPool pool = new NotificationPool(context);
        // Logs every stored row before the alarms are rebuilt.
        pool.printAllDB();

        // Sets a new alarm for each stored row; for a label that already has one,
        // FLAG_CANCEL_CURRENT replaces it.
        Iterator<PushLocalDataModel> iterator = pool.getNotificationObjectListIterator();
        while (iterator.hasNext()) {
            // DBの途中でrecreateDBを読んでしまったときにnullが出てしまうバグ対応
            PushLocalDataModel item = iterator.next();
            // A null row stops the loop, rebuilds the database and returns, so the rest are not
            // rescheduled and the cleanup below is skipped.
            if (item == null) {
                OmoteLog.e("cursor may be broken.");
                pool.recreateDB();
                return;
            }

            scheduleLocalNotification(context, item);
        }
        // With null, the cleanup is not tied to a single just-fired notification.
        removePassedAndSameNotification(context, null);
    }


    /**
     * 予約した後に呼び出すもの
     *
     * @param context                   Context
     * @param pushLocalNotificationData PushLocalDataModel
     */
    void removePassedAndSameNotification(@NonNull Context context, @Nullable PushLocalDataModel pushLocalNotificationData) {
        NotificationPool pool = new NotificationPool(context);
        // NotificationPool decides which rows count as passed or duplicate.
        pool.removePassedAndSameNotificationFromDB(pushLocalNotificationData);
    }


    /**
     * ローカル通知を設定する
     *
     * @param context              Context
     * @param label                ラベル IDとして利用する
     * @param message              メッセージテキスト
     * @param scheduledAt          プッシュ通知を出す時刻
     * @param title                メッセージタイトル
     * @param priority             通知の優先度
     * @param notificationResource プッシュ通知に表示するリソース
     * @param imagePath            イメージのビットマップを含むPath
     * @param extra                追加情報を含むString。基本的に通知を含めたSchemeを入れることを想定
     */
    public void scheduleLocalNotification(@NonNull Context context,
                                          @Nullable String label,
                                          @NonNull String title,
                                          @NonNull Calendar scheduledAt,
                                          @NonNull String message,
                                          @NonNull LocalNotificationPriority priority,
                                          int notificationResource,
                                          @Nullable String imagePath,
                                          @NonNull String extra) {
        NotificationPool pool = new NotificationPool(context);
        // The row is stored first; its JSON becomes the payload of the alarm intent.
        PushLocalDataModel pushLocalNotificationData = pool.add(label, title, scheduledAt, message,
                priority, notificationResource, imagePath, extra);
        // A null result means nothing was stored, so no alarm is set.
        if (pushLocalNotificationData == null) {
            OmoteLog.e("Invalid Parameter");
            return;
        }
        scheduleLocalNotification(context, pushLocalNotificationData);
    }

    private void scheduleLocalNotification(@NonNull Context context, @NonNull PushLocalDataModel pushLocalNotificationData) {
        // The label serves as the identifier; the action derived from it separates alarms that all
        // share request code 1.
        @NonNull String identifier = pushLocalNotificationData.getId();
        @NonNull LocalNotificationPriority localNotificationPriority = pushLocalNotificationData.getLocalNotificationPriority();

        String notificationAction = NotificationAction.getLocalNotificationActionWithLabel(identifier);

        // PushLocalNotificationReceiverがブロードキャストを受け取るようにするBroadcastIntentを作成
        Intent broadcastIntent = new Intent(context, PushLocalNotificationReceiver.class);

        // The full JSON goes into the intent, so the receiver can rebuild the model without
        // reading the database.
        String intentItemString = pushLocalNotificationData.getJsonData().toString();
        broadcastIntent.setAction(notificationAction);
        broadcastIntent.putExtra(PushLocalDataModel.LOCAL_DATA_KEY, intentItemString);

        /*
         PendingIntentはBroadcastIntentを即時起動するためのインテント
         はじめのindexはIntentを区別するためのID。異なったリクエストコードのものは別物となる
         同じものを作成しても上書きされる
        */
        PendingIntent pit = PendingIntent.getBroadcast(context, 1, broadcastIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // AlarmManagerは指定した時刻に実行するためのもの
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // PRIORITY_HIGH on API 23+ fires even in Doze; other priorities use a plain exact alarm.
        if (localNotificationPriority.equals(LocalNotificationPriority.PRIORITY_HIGH) && Build.VERSION.SDK_INT >= 23) {
            // バージョンが23以上の場合は、端末がIdle時もアラームを実行するようにする
            OmoteLog.i("Local Notification HIGH");
            // RTC_WAKEUP treats getTimeInMillis as wall-clock epoch milliseconds and wakes the
            // device; a past time fires at once.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    pushLocalNotificationData.getTimeInMillis(), pit);
        } else {
            OmoteLog.i("Local Notification NORMAL");
            // API 19 is the first level with setExact.
            if (Build.VERSION.SDK_INT >= 19) {
                am.setExact(AlarmManager.RTC_WAKEUP,
                        pushLocalNotificationData.getTimeInMillis(), pit);
            } else {
                // Below API 19, set already fires at the given time.
                am.set(AlarmManager.RTC_WAKEUP,
                        pushLocalNotificationData.getTimeInMillis(), pit);
            }
        }
    }

    /**
     * ブロードキャスト通知完了時にこれを呼び出すことで、あとのアラームを解除することが可能に
     *
     * @param context Context
     * @param action  action key
     */
    public void completeLocalNotification(@NonNull Context context, @NonNull String action) {
        // The action must match the one used in scheduleLocalNotification, with no extras needed,
        // so that the same PendingIntent is found.
        String notificationAction = action;

        // PushLocalNotificationReceiverがブロードキャストを受け取るようにするBroadcastIntentを作成
        Intent broadcastIntent = new Intent(context, PushLocalNotificationReceiver.class);
        // Intent matching compares the action and component, not extras, so this intent locates
        // the scheduled one.
        broadcastIntent.setAction(notificationAction);

        // 呼び出し済みのPendingIntentを解除する
        PendingIntent pit = PendingIntent.getBroadcast(context, 1, broadcastIntent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, for example when it
        // was already cancelled.
        if (pit != null) {
            // PendingIntentをキャンセルする(セットしたAlarmもキャンセルされる）
            pit.cancel();
        }

        NotificationPool notificationPool = new NotificationPool(context);
        // Maps the action back to its label so the stored row can be deleted.
        String deleteLabel = NotificationAction.getLocalNotificationLabelFromAction(action);

        notificationPool.removeNotificationFromDB(deleteLabel);
    }

    /**
     * 特定のLocal Notificationを削除する
     *
     * @param context Context
     * @param label   label
     */
    public boolean cancelLocalNotification(@NonNull Context context, @NonNull String label) {
        // Builds the same intent as scheduleLocalNotification so the PendingIntent lookup below
        // finds the scheduled alarm.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        String notificationAction = NotificationAction.getLocalNotificationActionWithLabel(label);

        // PushLocalNotificationReceiverがブロードキャストを受け取るようにするBroadcastIntentを作成
        Intent broadcastIntent = new Intent(context, PushLocalNotificationReceiver.class);
        broadcastIntent.setAction(notificationAction);

        // DBのLocalPushからも削除する
        NotificationPool notificationPool = new NotificationPool(context);
        // The row is deleted before the alarm lookup, so it is gone even when false is returned.
        notificationPool.removeNotificationFromDB(label);

        // 呼び出し済みのPendingIntentを解除する
        PendingIntent pit = null;
        // Request code 1 and the label's action match the alarm that scheduleLocalNotification
        // set.
        pit = PendingIntent.getBroadcast(context, 1, broadcastIntent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pit != null) {
            // PendingIntentをキャンセルする(セットしたAlarmもキャンセルされる）
            pit.cancel();
            // Cancelling the PendingIntent and the alarm removes both the intent and any pending
            // alarm.
            am.cancel(pit);
            // True only when a matching PendingIntent still existed.
            return true;
        }
        // False when no live alarm was found, though the row was still deleted.
        return false;
    }

    /**
     * 全てのLocal Notificationを削除する
     *
     * @param context Context
     */
    public void cancelAllLocalNotification(@NonNull Context context) {

        // 現在保存されている全てのLocalPush通知をDBから取り出す
        NotificationPool notificationPool = new NotificationPool(context);

        // cancelLocalNotification deletes rows from this pool while this loop still reads from it.
        for (Iterator<PushLocalDataModel> iterator = notificationPool.getNotificationObjectListIterator(); iterator.hasNext(); ) {
            // DBの途中でrecreateDBを読んでしまったときにnullが出てしまうバグ対応
            PushLocalDataModel item = iterator.next();
            // On a null row the database is rebuilt and the method returns before
            // removeAllNotification.
            if (item == null) {
                OmoteLog.e("cursor may be broken.");
                notificationPool.recreateDB();
                return;
            }

            // Cancels that row's alarm and deletes the row by its label.
            cancelLocalNotification(context, item.getId());
        }
        // Clears any rows left after the loop.
        notificationPool.removeAllNotification();
    }


    /**
     * 何かしらのプッシュ通知でアプリが起動された場合に起動処理を行う
     * onCreateやonNewIntentから読んで下さい
     * PushInternalの初期化がされてないタイミングなどの場合Exceptionが発生します。
     * 注意：
     * プッシュ通知で起動した場合のみ呼び出します。
     * そうでない場合は何もしません。その場合は@UiThreadである必要はありません。
     * 必ずAppLauncherActivityでProcessIntentするようにして下さい
     */
    @UiThread
    void processIntent(@NonNull Context context) {
        // Unlike the other methods, this one requires initialize to have run and throws if it has
        // not.
        if (_callback == null) {
            throw new IllegalStateException("PushInternal is not initialized.");
        }
        // The holder keeps the launch intent; popIntent returns null when the launch did not come
        // from a notification.
        Intent intent = AppLauncherActivity.IntentHolder.getInstance().popIntent();

        if (intent == null) {
            OmoteLog.v("Application is not launched by notification.");
            return;
        }

        // Notification Actionを取得し，RemoteかLocalの種類をNotificationTypeから割り出し，それに応じた処理を行う
        String actionName = intent.getStringExtra("action");
        // The "action" extra decides between the remote and local branches below.
        NotificationType.Type notificationType = NotificationType.getNotificationTypeFromAction(actionName);

        if (notificationType == NotificationType.Type.Remote) {
            OmoteLog.v("Application is launched by remote notification: %s", intent.toString());

            try {
                // A remote intent without an "extra" payload is ignored: no callback and no event.
                if (intent.hasExtra("extra")) {
                    // Parse failures, here or in PushRemoteDataModel, are caught below, and the
                    // callback is skipped.
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("extra"));
                    PushRemoteDataModel remoteNotificationObject = new PushRemoteDataModel(jsonObject);

                    // The callback runs before the notification is removed and the event is sent.
                    _callback.onLaunchFromRemotePushNotification(remoteNotificationObject, jsonObject);

                    try {
                        // 自動で消す
                        removeNotification(context, Integer.parseInt(remoteNotificationObject.getNotificationId()));
                    } catch (NumberFormatException ex) {
                        // A non-numeric id leaves the notification shown but still lets the event
                        // be sent.
                        OmoteLog.e("Notification ID (%s) should be an integer.", remoteNotificationObject.getNotificationId());
                    }

                    // Event APIを送信する
                    Omotenashi.sendLaunchFromNotification(remoteNotificationObject.getMessageId(), remoteNotificationObject.getMessage(), Omotenashi.isSandbox(), remoteNotificationObject.getJsonData());
                }
            } catch (JSONException | ParseException e) {
                OmoteLog.printStackTrace(e);
            }
        } else if (notificationType == NotificationType.Type.Local) {
            OmoteLog.v("Application is launched by local notification: %s", intent.toString());

            try {
                // Local launches carry their model JSON under "envelop", the same string as
                // PushLocalDataModel.EXTRA_KEY.
                String envelopedDataString = intent.getStringExtra("envelop");
                JSONObject jsonObject = new JSONObject(envelopedDataString);
                PushLocalDataModel localNotificationObject = new PushLocalDataModel(jsonObject);

                // Local launches send no event; only the callback and removal happen.
                _callback.onLaunchFromLocalNotification(localNotificationObject);

                try {
                    // 自動で消す
                    removeNotification(context, Integer.parseInt(localNotificationObject.getNotificationId()));
                } catch (NumberFormatException ex) {
                    OmoteLog.e("Notification ID (%s) should be an integer.", localNotificationObject.getNotificationId());
                }
            } catch (JSONException e) {
                OmoteLog.printStackTrace(e);
            }

        } else {
            // Any other action, including a missing one, is only logged.
            OmoteLog.e("PushInternal Invalid NotificationType");
        }
    }

    private void removeNotification(@NonNull Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification shown under this integer id.
        manager.cancel(id);
    }

    /**
     * FCM通知を表示するNotificationManagerを取得する
     *
     * @param context Context
     * @return NotificationManager
     */
    @Nullable
    public NotificationManager getManager(@NonNull Context context) {
        // Plain system-service lookup; the result is checked for null before use.
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    //大元のチャンネル登録処理
    @RequiresApi(26)
    private void createNotificationChannel(@NonNull Context context) {
        // The channel name comes from ConfigModel.
        createNotificationChannel(context, new ConfigModel(context).getNotificationChannelName());
    }

    //大元のチャンネル登録処理
    private void createNotificationChannel(@NonNull Context context, @NonNull String channelName) {
        // Also guards direct calls from below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        ApplicationInfo applicationInfo = null;
        // Target SDK Versionの確認のため取得
        try {
            // Reads the app's own info to check its target SDK; returns if lookup fails.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            OmoteLog.printStackTrace(e);
            return;
        }

        // Target SDK Versionが26以上でチャンネルを設定
        if (applicationInfo != null && applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            // The channel id "default" is fixed, so every call updates this one channel.
            channel = new NotificationChannel(
                    "default",
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Shows the full notification on the lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = getManager(context);

            // Returns without creating the channel when the service is unavailable.
            if (manager == null) {
                OmoteLog.e("notificationManager is null");
                return;
            }
            // NotificationMangerにチャンネル登録
            manager.createNotificationChannel(channel);
        }
    }


    /**
     * An empty value is ignored and leaves the cached country unchanged.
     */
    private void setCountry(@NonNull String country) {
        if (TextUtils.isEmpty(country)) {
            return;
        }

        OmoteLog.i("set country : " + country);
        this._country = country;
    }

    /**
     * TextUtils.equals treats null as different from any non-null value, so this returns true
     * before the first send.
     */
    public Boolean isNewCountry(@NonNull String country) {
        return !TextUtils.equals(_country, country);
    }

    /**
     * An empty token is ignored and leaves the cached token unchanged.
     */
    private void setToken(@NonNull String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        OmoteLog.i("set token : " + token);
        this._token = token;
    }

    /**
     * True whenever the token differs from the cache, including when nothing is cached yet.
     */
    public Boolean isNewToken(@NonNull String token) {
        return !TextUtils.equals(_token, token);
    }

    /**
     * Inner class, so subclasses can call PushInternal methods directly.
     */
    abstract class OnCompleteInstanceIdListener implements OnCompleteListener<InstanceIdResult> {

        @Override
        public void onComplete(@NonNull Task<InstanceIdResult> task) {
            // A failed task is only logged, and onTokenReceived is skipped.
            if (!task.isSuccessful()) {
                Exception exception = task.getException();

                if (exception == null) {
                    OmoteLog.e("FCM token is not registered.");
                } else {
                    OmoteLog.e("FCM token is not registered. (%s)", exception.getMessage());
                }
                return;
            }
            // Reached only after a successful task.
            onTokenReceived(task.getResult().getToken());
        }

        protected abstract void onTokenReceived(@NonNull String token);
    }

}
