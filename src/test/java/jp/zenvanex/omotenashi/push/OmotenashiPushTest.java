/*
 * Runs the push plug-in end to end through the OmotenashiPush object that Unity calls. The steps
 * cover initialization, viewer conversion, token delivery, country and enable updates, local
 * schedules and their alarms, remote messages, and taps. setUp calls PushTestSupport.newProcess,
 * opens a fresh OmotenashiRun whose server records the events sent to it, and starts each test
 * with the app in the background. After each call the main looper is idled so posted work has run
 * before anything is read. Results come from the alarm and notification shadows, the pooled rows,
 * PushTestSupport.event on the server, and Unity messages awaited through unity.
 */
package jp.zenvanex.omotenashi.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jp.co.zenvanex.nostatusbar.UnityPlayerActivityStatusBar;
import jp.zenvanex.omotenashi.unity.OmotenashiPush;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.OmotenashiServer;
import testsupport.OmotenashiRun;
import testsupport.UnityMessages;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class OmotenashiPushTest {
    private OmotenashiRun run;
    /**
     * One object serves every step of a test, and initialization registers it as the PushInternal
     * callback.
     */
    private final OmotenashiPush push = new OmotenashiPush();
    private Application app;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        PushTestSupport.newProcess();
        run = new OmotenashiRun();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every test begins in the background, and some switch to foreground later to reach the
        // in-app delivery paths.
        PushTestSupport.foreground(false);
    }

    @After
    public void tearDown() {
        // Work still pending on the main looper runs before the run is closed.
        ShadowLooper.idleMainLooper();
        run.close();
    }

    private void initialize() {
        // Initializes with explicit Firebase options, as opposed to initializeByDefaultFirebase,
        // which uses the app set up from the manifest.
        push.initialize("api-key", "project", "1:100:android:1", "100");
        ShadowLooper.idleMainLooper();
    }

    private void convert() {
        // Sends a conversion for viewer-1, which gives the plug-in the viewer id that token
        // delivery waits for.
        run.base.sendConversion("viewer-1");
        ShadowLooper.idleMainLooper();
    }

    private String unity(String method) {
        // Waits until a message for the method has reached OmotePlugin, then returns the latest
        // one.
        Waits.until(() -> UnityMessages.last("OmotePlugin", method) != null);
        return UnityMessages.last("OmotePlugin", method);
    }

    private List<PushLocalDataModel> pool() {
        List<PushLocalDataModel> rows = new ArrayList<>();
        // A new NotificationPool over the application is opened for each read, and all of its rows
        // are copied into a list.
        for (Iterator<PushLocalDataModel> it = new NotificationPool(app).getNotificationObjectListIterator(); it.hasNext(); ) {
            rows.add(it.next());
        }
        return rows;
    }

    /** Schedules for 00:05 tomorrow. */
    private void schedule(String label, String message) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(System.currentTimeMillis());
        // A day is added, then the time is set to 00:05:00, so a call at 15:30 on the 3rd gives
        // 00:05:00 on the 4th. Milliseconds are left as they were, and dividing by 1000 turns the
        // time into whole seconds.
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 0);
        at.set(Calendar.MINUTE, 5);
        at.set(Calendar.SECOND, 0);
        // The label becomes the pooled row's id, as the pool checks show, and the extra is
        // "extra-" followed by the label.
        push.scheduleLocalNotification("schedule-" + label, label, at.getTimeInMillis() / 1000, message, 1, 1, null, "extra-" + label);
        ShadowLooper.idleMainLooper();
    }

    /** What Android does when the next alarm is due: it sends the alarm's broadcast. */
    private void fireNextAlarm() {
        // Takes the earliest scheduled alarm and hands its saved broadcast straight to
        // PushLocalNotificationReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        new PushLocalNotificationReceiver().onReceive(app, broadcast);
        ShadowLooper.idleMainLooper();
    }

    private Intent startedService(Intent intent) {
        // create followed by startCommand hands the intent to the service, as a started service
        // would receive it.
        Robolectric.buildService(PushRemoteListerService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return intent;
    }

    private Intent remoteMessage() throws Exception {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // notification_id 7 is the id the notification is later found under with
        // getNotification(7).
        intent.putExtra("message", new JSONObject().put("id", "m-1").put("notification_id", "7")
                .put("message", "Sale now").toString());
        intent.putExtra("extra", new JSONObject().put("shop", "1").toString());
        intent.putExtra("google.priority", "high");
        return intent;
    }

    /** The tap: the posted notification's intent reaches AppLauncherActivity. */
    private void tap(Notification notification) throws Exception {
        // The content intent must target AppLauncherActivity. After that activity runs, focus() is
        // called, and the report to Unity is awaited.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppLauncherActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(AppLauncherActivity.class, tap).setup();
        push.focus();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void initializeSetsUpFirebaseChannelReceiverAndProcessesTheLaunchIntent() throws Exception {
        // The default Firebase app is the one the manifest's init provider set up at the start.
        AppLauncherActivity.IntentHolder.getInstance().setIntent(new Intent());
        // The launch intent placed in the holder just before is consumed during initialization, so
        // the holder is empty afterwards.
        push.initializeByDefaultFirebase();
        ShadowLooper.idleMainLooper();
        push.startPush("JP");
        convert();
        // The main looper is advanced one second before the token is awaited.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The token sent to Unity must equal the one Firebase gives for the default app.
        assertEquals(FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).getInstanceId().getResult().getToken(),
                unity("CallbackOnTokenReceived"));

        assertSame(push, PushInternal.getInstance().getCallback());
        assertNotNull(notifications.getNotificationChannel("default"));
        assertNull(AppLauncherActivity.IntentHolder.getInstance().getIntent());
        boolean registered = false;
        // Scans the registered receivers for a NotificationResetReceiver whose filter has the
        // re-register action, and any single match is enough.
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            registered |= wrapper.broadcastReceiver instanceof NotificationResetReceiver
                    && wrapper.intentFilter.hasAction(NotificationResetReceiver.REREGISTER_NOTIFICATION_INTENT);
        }
        assertTrue(registered);

        // The same with the app's own Firebase options.
        PushTestSupport.newProcess();
        initialize();
        assertSame(push, PushInternal.getInstance().getCallback());
    }

    @Test
    public void startPushWaitsForTheViewerIdThenUpdatesTheCountry() throws Exception {
        initialize();
        push.startPush("JP");
        // Three seconds pass with no conversion, and no token reaches Unity in that time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(UnityMessages.last("OmotePlugin", "CallbackOnTokenReceived"));

        convert();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(unity("CallbackOnTokenReceived"));
        // Event 10002 is the one that carries the country and the token in these tests.
        assertTrue(PushTestSupport.event(run.server, 10002).body.contains("JP"));
    }

    @Test
    public void updateCountrySendsTheTokenAndReportsToUnity() throws Exception {
        initialize();
        convert();
        push.updateCountry("JP");
        ShadowLooper.idleMainLooper();
        String token = unity("CallbackOnTokenReceived");
        OmotenashiServer.Request event = PushTestSupport.event(run.server, 10002);
        assertEquals("/api/v1/MeasurementEvent", event.path);
        assertTrue(event.body.contains("JP"));
        assertTrue(event.body.contains(token));
        // The server's acceptance reaches Unity as JSON with result 1.
        assertEquals("{\"result\":\"1\"}", unity("CallbackOnNotificationCountryChanged"));
    }

    @Test
    public void scheduledNotificationFiresInBackgroundAndForeground() throws Exception {
        initialize();
        schedule("daily", "Come back");
        List<PushLocalDataModel> rows = pool();
        assertEquals(1, rows.size());
        assertEquals("daily", rows.get(0).getId());
        assertEquals("Come back", rows.get(0).getMessage());
        // One schedule call leaves one pooled row and one alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        fireNextAlarm();
        // In the background, the fired alarm posts a notification showing the scheduled message.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Come back", shadowOf(shown).getContentText().toString());

        schedule("daily", "Come back");
        PushTestSupport.foreground(true);
        fireNextAlarm();
        // In the foreground, the alarm's content goes to Unity as JSON, and the notification count
        // stays at 1 from the earlier background firing.
        JSONObject json = new JSONObject(unity("CallbackOnReceivedLocalNotificationInForeground"));
        assertEquals("daily", json.getString("label"));
        assertEquals("Come back", json.getString("message"));
        assertEquals("extra-daily", json.getString("extra"));
        // Only the ending of the scheduled time is checked, since its date depends on the day the
        // test runs.
        assertTrue(json.getString("scheduled").endsWith("T00:05:00"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void cancelRemovesRowsAndAlarms() {
        initialize();
        schedule("a", "first");
        schedule("b", "second");
        schedule("c", "third");
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());

        // Cancelling by label removes that row and its alarm, and the other two remain.
        push.cancelLocalNotification("a");
        ShadowLooper.idleMainLooper();
        assertEquals(2, pool().size());
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // Cancelling all empties both the pool and the alarm list.
        push.cancelAllLocalNotification();
        ShadowLooper.idleMainLooper();
        assertTrue(pool().isEmpty());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void setNotificationsEnabledStoresSendsAndReports() throws Exception {
        initialize();
        convert();
        // Notifications are enabled by default after initialization.
        assertTrue(push.isNotificationsEnabled());
        push.setNotificationsEnabled(false);
        ShadowLooper.idleMainLooper();
        assertFalse(push.isNotificationsEnabled());
        // Event 10003 carries the enable state, OFF here.
        assertTrue(PushTestSupport.event(run.server, 10003).body.contains("OFF"));
        assertEquals("{\"result\":\"1\"}", unity("CallbackOnNotificationEnableChanged"));

        // sendIsEnablePush reports whether the server took it, not the value sent.
        ShadowLog.clear();
        Push.sendIsEnablePush(app, false);
        ShadowLooper.idleMainLooper();
        assertTrue(PushTestSupport.event(run.server, 10003).body.contains("OFF"));
        assertEquals("{\"result\":\"1\"}", unity("CallbackOnNotificationEnableChanged"));
    }

    @Test
    public void tapOnNotificationsReachesUnityOnFocus() throws Exception {
        initialize();
        convert();
        startedService(remoteMessage());
        Notification remote = shadowOf(notifications).getNotification(7);
        tap(remote);
        JSONObject json = new JSONObject(unity("CallbackOnLaunchFromPushNotification"));
        assertEquals("Sale now", json.getString("message"));
        assertEquals("7", json.getString("id"));
        // The tap on the remote notification sends event 10001 with the message id m-1, and
        // notification 7 is removed.
        assertTrue(PushTestSupport.event(run.server, 10001).body.contains("m-1"));
        assertNull(shadowOf(notifications).getNotification(7));

        schedule("daily", "Come back");
        fireNextAlarm();
        tap(shadowOf(notifications).getAllNotifications().get(0));
        json = new JSONObject(unity("CallbackOnLaunchFromLocalNotification"));
        assertEquals("daily", json.getString("label"));
        assertEquals("Come back", json.getString("message"));
        assertTrue(json.getString("scheduled").endsWith("T00:05:00"));
        // The local notification is also removed once it is tapped.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void listenerServiceShowsMessagesAndRegistersNewTokens() throws Exception {
        initialize();
        convert();
        PushTestSupport.foreground(true);
        startedService(remoteMessage());
        assertEquals("Sale now", new JSONObject(unity("CallbackOnReceivedPushNotificationInForeground")).getString("message"));
        // In the foreground the message goes to Unity as JSON, and nothing is posted.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // A v2 push without an image is posted at once in the big-text style.
        PushTestSupport.foreground(false);
        Intent noImage = remoteMessage();
        noImage.putExtra("v2", new JSONObject().put("priority", "high").toString());
        startedService(noImage);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // EXTRA_TEMPLATE holds the name of the style class the notification was built with.
        assertEquals(Notification.BigTextStyle.class.getName(),
                shadowOf(notifications).getNotification(7).extras.getString(Notification.EXTRA_TEMPLATE));

        push.updateCountry("JP");
        ShadowLooper.idleMainLooper();
        PushTestSupport.event(run.server, 10002);
        // A new-token intent makes the service pass token-2 to Unity and send it to the server in
        // event 10002.
        Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN);
        newToken.putExtra(FirebaseMessagingService.EXTRA_TOKEN, "token-2");
        startedService(newToken);
        assertEquals("token-2", unity("CallbackOnTokenReceived"));
        assertTrue(PushTestSupport.event(run.server, 10002).body.contains("token-2"));
    }

    @Test
    public void resetReceiverSetsThePooledAlarmsAgain() {
        initialize();
        schedule("daily", "Come back");
        // Android sends these with no extras.
        String[] actions = {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_MY_PACKAGE_REPLACED};
        // For each action, the alarm is cancelled first, so a single alarm afterwards can only
        // come from the receiver re-arming the pooled row.
        for (String action : actions) {
            alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);
            assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
            app.sendBroadcast(new Intent(action));
            ShadowLooper.idleMainLooper();
            assertEquals(action, 1, shadowOf(alarms).getScheduledAlarms().size());
        }

        // Another app's update leaves the alarms alone.
        alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);
        Intent other = new Intent(Intent.ACTION_PACKAGE_REPLACED);
        // The UID is the app's own plus 1, so the package-replaced broadcast does not concern this
        // app.
        other.putExtra(Intent.EXTRA_UID, app.getApplicationInfo().uid + 1);
        new NotificationResetReceiver().onReceive(app, other);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // With no meta-data at all the pool is in memory, so a boot has nothing to re-arm.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void appLauncherActivityStartsTheLaunchActivityWithTheExtras() {
        Intent tap = new Intent();
        // The tap extras describe a local notification labelled daily, with a data model built
        // from empty JSON.
        tap.putExtras(AppLaunchIntentFactory.createBundleExtra(
                NotificationAction.getLocalNotificationActionWithLabel("daily"),
                new PushLocalDataModel(new JSONObject())));
        AppLauncherActivity activity = Robolectric.buildActivity(AppLauncherActivity.class, tap).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivityStatusBar.class.getName(), started.getComponent().getClassName());
        // The envelop extra is passed through unchanged, the started activity gets NEW_TASK, and
        // the launcher finishes itself.
        assertEquals(tap.getStringExtra("envelop"), started.getStringExtra("envelop"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
