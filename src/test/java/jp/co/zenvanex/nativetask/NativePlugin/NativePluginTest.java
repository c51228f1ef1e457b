/*
 * Exercises the static NativePlugin bridge under Robolectric, with a UnityPlayerActivityStatusBar
 * started before every test. Each test sets platform state through Android APIs or Robolectric
 * shadows, calls the plugin, and reads the result back from the same activity's services or
 * shadows. The areas covered are clipboard and settings, audio focus, MAC addresses, battery,
 * Wi-Fi and connectivity, system-bar flags and toasts, and runtime permissions. Where a plugin
 * call acts on the UI thread, the main looper is idled before anything is asserted.
 */
package jp.co.zenvanex.nativetask.NativePlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;

import jp.co.zenvanex.nostatusbar.UnityPlayerActivityStatusBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NativePluginTest {
    /**
     * Rebuilt for each test. The assertions read its system services, so the plugin's effects must
     * land on this activity.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // The launcher makes the UnityPlayer, which sets UnityPlayer.currentActivity.
        activity = Robolectric.setupActivity(UnityPlayerActivityStatusBar.class);
    }

    @Test
    public void clipboardAndSettings() {
        NativePlugin.SetStringToClipboard("copied");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only item 0 of the primary clip is read, so the copied text must be the clip's first
        // item.
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertEquals(1, NativePlugin.GetAccelerometerRotation());
        // Airplane mode is set both ways so that the result is shown to follow the setting rather
        // than stay fixed.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertTrue(NativePlugin.IsAirplaneMode());
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        assertFalse(NativePlugin.IsAirplaneMode());
    }

    @Test
    public void audioFocusIsRequestedOnceAndAbandoned() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        NativePlugin.RequestAudioFocus();
        // The shadow keeps the most recent focus request, and its duration hint must be
        // AUDIOFOCUS_GAIN.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        AudioManager.OnAudioFocusChangeListener first = shadowOf(audio).getLastAudioFocusRequest().listener;
        NativePlugin.RequestAudioFocus();
        // A second request must carry the same listener object as the first, so repeated requests
        // do not pile up new listeners.
        assertEquals(first, shadowOf(audio).getLastAudioFocusRequest().listener);

        NativePlugin.AbandonAudioFocus();
        // assertSame checks identity: AbandonAudioFocus must release with exactly the listener
        // that was registered first.
        assertSame(first, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void macAddresses() {
        // An unknown interface name yields null, not an empty string.
        assertNull(NativePlugin.GetMacAddressByName("no-such-interface"));
        String all = NativePlugin.GetMacAddress();
        // The lower-case getMacAddress returns a map keyed by interface name. Every key must
        // appear in the combined string as "intf name:<name>, mac:". With no interfaces the loop
        // checks nothing and passes.
        for (String name : NativePlugin.getMacAddress().keySet()) {
            assertTrue(all.contains("intf name:" + name + ", mac:"));
        }
    }

    @Test
    public void batteryWifiAndNetwork() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 42);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // Sent as a sticky broadcast so that its level and status extras are still there when the
        // plugin reads the battery state afterwards.
        activity.sendStickyBroadcast(battery);
        assertEquals(42, NativePlugin.GetBatteryLevel());
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, NativePlugin.GetBatteryStatus());

        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-50);
        shadowOf(wifi).setConnectionInfo(info);
        // The test expects level 4 for an RSSI of -50 set on the shadow connection info.
        assertEquals(4, NativePlugin.GetWifiAntenaLevel());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The expected codes are 2 for an active mobile network, 1 for Wi-Fi, and 0 when there is
        // no active network at all.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, NativePlugin.GetNetworkType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, NativePlugin.GetNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, NativePlugin.GetNetworkType());
    }

    @Test
    public void barModesAndToast() {
        View decor = activity.getWindow().getDecorView();
        NativePlugin.SetOnlyStatusBarMode(false);
        // The bar calls are idled through before the decor's flags are read.
        ShadowLooper.idleMainLooper();
        // With false, only the navigation bar is hidden, in sticky immersive mode.
        // DisableStatusBar then replaces those flags with hide-navigation plus fullscreen,
        // dropping IMMERSIVE_STICKY.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                decor.getSystemUiVisibility());
        NativePlugin.DisableStatusBar();
        ShadowLooper.idleMainLooper();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                decor.getSystemUiVisibility());

        NativePlugin.ShowToast("hello");
        ShadowLooper.idleMainLooper();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void runtimePermissions() {
        String audio = Manifest.permission.RECORD_AUDIO;
        String camera = Manifest.permission.CAMERA;
        // Neither permission has been granted yet, so the check is false.
        assertFalse(NativePlugin.CheckSelfPermissions(audio));

        // Both names go into one request, in the order they were passed.
        NativePlugin.RequestPermissions(audio, camera);
        assertArrayEquals(new String[]{audio, camera},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // A permission that wants a rationale first is left to the caller.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
        // This is true even though only camera is flagged for a rationale, so one flagged
        // permission in the set is enough.
        assertTrue(NativePlugin.ShouldShowRequestPermissionRationale(audio, camera));
        // Camera, which wants a rationale, is dropped from the request, so the last request holds
        // audio alone.
        NativePlugin.CheckAndRequestPermissions(audio, camera);
        assertArrayEquals(new String[]{audio},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(audio, camera);
        // Once both are granted, the check passes and no rationale is reported.
        assertTrue(NativePlugin.CheckSelfPermissions(audio, camera));
        assertFalse(NativePlugin.ShouldShowRequestPermissionRationale(audio, camera));
    }
}
