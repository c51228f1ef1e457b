/*
 * Provides static helpers that act on UnityPlayer.currentActivity: clipboard, the auto-rotate and
 * airplane-mode settings, audio focus, MAC addresses, battery and network state, system bar
 * visibility, toasts and runtime permissions. Calls that touch the clipboard, views or toasts are
 * moved to the main thread, since Unity can call them from another thread. Audio focus is tracked
 * in a static flag, and the MAC helpers share one static StringBuilder, so those calls depend on
 * each other's state. Below Android M the permission helpers return at once or give fixed answers.
 */
package jp.co.zenvanex.nativetask.NativePlugin;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NativePlugin {
    // クリップボードへのコピー
    public static void SetStringToClipboard(final String copyText) {
        // The activity is captured once so the Runnable can use it later on the UI thread.
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ClipData arrived in Honeycomb. Older versions fall back to
                // android.text.ClipboardManager, which only takes plain text through setText.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager cmb = (ClipboardManager)activity.getSystemService(activity.CLIPBOARD_SERVICE);
                    // "simple text" is the clip's label, and copyText is its content.
                    cmb.setPrimaryClip(ClipData.newPlainText("simple text",copyText));
                } 
                else {
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager)UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.CLIPBOARD_SERVICE);
                    cmb.setText(copyText);
                }
            }
        });
    }

    // 自動回転設定が有効か取得
    public static int GetAccelerometerRotation() {
        // The setting reads 1 when auto-rotate is on. A failed read also returns 0, which looks
        // the same as auto-rotate being off.
        int rotation = 0;

        Activity activity = UnityPlayer.currentActivity;

        try {
            ContentResolver contentResolver = activity.getContentResolver();
            rotation = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION);
        } catch(Exception e) {
        }

        return rotation;
    }

    /**
     * This flag is true from RequestAudioFocus until AbandonAudioFocus, so repeated requests are
     * not sent again.
     */
    static private boolean st_bAudioFocus = false;
    /**
     * One listener instance is kept because abandonAudioFocus must receive the same listener that
     * was passed to requestAudioFocus. Focus changes themselves are ignored.
     */
    static private final AudioManager.OnAudioFocusChangeListener st_audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }};

    static public void RequestAudioFocus() {
        if(st_bAudioFocus == false) {
            AudioManager am = (AudioManager) UnityPlayer.currentActivity.getSystemService( Context.AUDIO_SERVICE );
            am.requestAudioFocus(st_audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        
            // The flag is set whatever requestAudioFocus returned, so a denied request is not
            // retried until AbandonAudioFocus has run.
            st_bAudioFocus = true;
        }
    }
    
    static public void AbandonAudioFocus() {
        if(st_bAudioFocus) {
            AudioManager am = (AudioManager) UnityPlayer.currentActivity.getSystemService( Context.AUDIO_SERVICE );
            am.abandonAudioFocus(st_audioFocusListener);
        }

        // The flag is cleared even when no focus was held, so the next RequestAudioFocus always
        // asks again.
        st_bAudioFocus = false;
    }

    public static String GetMacAddressByName( String name )
    {
        String macAddr = null;
        try {
            // For an unknown name getByName returns null, the next line then throws, and the catch
            // leaves macAddr null.
            NetworkInterface intf = NetworkInterface.getByName( name );
            byte[] addr = intf.getHardwareAddress();
            if(addr != null) {
                macAddr = getMacString(addr);
            }
        } catch( Exception ex ) {
        }

        return macAddr;
    }
    
    public static String GetMacAddress()
    {        
        // If getMacAddress returned null, listing failed and the text is empty.
        Map<String,String> addrs = getMacAddress();

        // The reset must come after getMacAddress has finished, because its getMacString calls
        // write into the same builder.
        mStringBuilder.setLength(0);
        if (addrs != null) {
            // HashMap order is unspecified, so line order can differ between calls. An interface
            // without a hardware address prints as "intf name:lo, mac:null".
            for (Map.Entry<String, String> e : addrs.entrySet()) {
                mStringBuilder.append( "intf name:" + e.getKey() );
                mStringBuilder.append( ", mac:" + e.getValue() );
                mStringBuilder.append( "\n" );
            }
        }

        return mStringBuilder.toString();
    }

    public static Map<String,String> getMacAddress() {
        Map<String,String> ret = new HashMap<String,String>();

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                String name = intf.getName();
                if( name != null ) {
                    byte[] addr = intf.getHardwareAddress();
                    // Interfaces that report no hardware address are still listed, with a null
                    // value.
                    if(addr != null) {
                        String val = getMacString(addr);
                        ret.put( intf.getName(), val );
                    } else {
                        ret.put( intf.getName(), null );
                    }
                }
            }

            return ret;
        } catch (Exception ex) {
        }
        // Any exception, for example from getNetworkInterfaces, discards the partial map and
        // returns null.
        return null;
    }

    /**
     * Shared by GetMacAddress and getMacString; each of them clears it before building its text.
     */
    static private StringBuilder mStringBuilder = new StringBuilder();

    private static String getMacString( byte[] addr ) 
    {
        mStringBuilder.setLength(0);
        for (int i = 0; i < addr.length; i++) {
            // %02x writes each byte as two lowercase hex digits, with negative bytes shown
            // unsigned and no separators: {0x00, 0x1A, -1} gives "001aff".
            mStringBuilder.append( String.format("%02x", addr[i]) );
        }
        return mStringBuilder.toString();
    }

    // バッテリー残量の取得
    static public int GetBatteryLevel() {
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver nothing is registered; the call just returns the sticky battery
        // intent.
        Intent intent = UnityPlayer.currentActivity.registerReceiver(null, batteryFilter);
    
        // This is the raw EXTRA_LEVEL, not scaled by EXTRA_SCALE into a percentage; -1 means the
        // extra is missing.
        return intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }
    
    // バッテリー充電状態の取得
    static public int GetBatteryStatus() {
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent intent = UnityPlayer.currentActivity.registerReceiver(null, batteryFilter);
    
        // Returns one of the BatteryManager.BATTERY_STATUS_* values, or -1 when the extra is
        // missing.
        return intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    }

    static public int GetWifiAntenaLevel() {
        final WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final int numberOfLevels = 5;
        final WifiInfo info = wifiManager.getConnectionInfo();
        final int rssi = info.getRssi();
        // With 5 levels, calculateSignalLevel maps the RSSI to a value from 0 to 4.
        final int level = WifiManager.calculateSignalLevel(rssi, numberOfLevels);
        return level;
    }

    // システムのネットワーク状態を取得
    static public int GetNetworkType() {
        ConnectivityManager cm = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if(info != null && info.isConnected()) {
                int networkType = info.getType();
                // Returns 2 for mobile and 1 for Wi-Fi. No manager, no connected network or any
                // other type, such as Ethernet, falls through to 0.
                if(networkType == ConnectivityManager.TYPE_MOBILE)
                    return 2;
                if(networkType == ConnectivityManager.TYPE_WIFI)
                    return 1;
            }
        }

        return 0;
    }
    
    // システムの機内モードの状態を取得
    static public boolean IsAirplaneMode() {
        boolean bFlag = false;
        try 
        {
            // The airplane-mode setting moved to Settings.Global in API 17; older versions read it
            // from Settings.System.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                bFlag = Settings.Global.getInt(
                    UnityPlayer.currentActivity.getContentResolver(), 
                        Settings.Global.AIRPLANE_MODE_ON ) != 0;
            } else {
                bFlag = Settings.System.getInt(
                    UnityPlayer.currentActivity.getContentResolver(), 
                        Settings.System.AIRPLANE_MODE_ON ) != 0;
            }
        }
        catch(Exception e) {
        }
        
        // Returns false when the setting cannot be read.
        return bFlag;
    }

    // ステータスバーのみの表示に変更
    public static void SetOnlyStatusBarMode( boolean bDisableNavbar ) {
        
        // On KitKat and later the argument is ignored and the immersive path is always taken. Only
        // below KitKat does false show both bars.
        if ((bDisableNavbar != false) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            EnableStatusBar();
            
        } else {
            // 19未満の場合、以前の制御でもよい
            // Posted to the main looper like EnableStatusBar, because Unity can call this from
            // another thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // SYSTEM_UI_FLAG_VISIBLE clears every hide flag, so the status and navigation
                    // bars both show.
                    UnityPlayer.currentActivity.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE );
                }
            });
        }
    }
    
    // ステータスバーのみの表示(Android 4.4 未満でナビゲーションバーの挙動を上書き)
    public static void EnableStatusBar() {
        
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                
                // ステータスバーの表示を維持し，ナビゲーションバーを隠す
                int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Immersiveを追加
                    uiOption = uiOption | 
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }

                // The flags replace the current visibility rather than being combined with it.
                UnityPlayer.currentActivity.getWindow().getDecorView().setSystemUiVisibility( uiOption );
            
                if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
                    // Before KitKat, touching the screen brings the navigation bar back, so it is
                    // hidden again one second after each visibility change. Each change creates a
                    // new Timer, which is cancelled once it has run.
                    UnityPlayer.currentActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // 隠されたナビゲーションバーの表示が再び有効化されてしまうので
                            final Timer timer = new Timer();
                            
                            // 1秒後に再度制御
                            timer.schedule(new TimerTask() {
                                // 他スレッドからUIの操作
                                @Override
                                public void run() {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable(){
                                        @Override
                                        public void run() {
                                            // Only the navigation bar is hidden again; the status
                                            // bar stays visible.
                                            int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                                            UnityPlayer.currentActivity.getWindow().getDecorView().setSystemUiVisibility(uiOption);
                                        }
                                    });
                                    // One-shot: the timer's thread ends once this has run.
                                    timer.cancel();
                                }
                            }, 1000);
                        }
                    });
                }
            }
        });
    }
        
    // バーの表示禁止
    public static void DisableStatusBar() {
        
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Both bars are hidden.
                UnityPlayer.currentActivity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN );
                
                // Removing the listener stops later visibility changes from scheduling
                // EnableStatusBar's re-hide, which would set HIDE_NAVIGATION alone and bring the
                // status bar back.
                UnityPlayer.currentActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener( null );
            }
        });
    }
    
    // トースト表示
    public static void ShowToast( final String strMsg )
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Toast needs a Looper thread, which is why this runs on the main looper. TOP
                // gravity places it at the top of the screen.
                Toast toast = Toast.makeText(UnityPlayer.currentActivity, strMsg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        });
    }
    
    public static void RequestPermissions(@NonNull String... permissions)
    {
        // Below API 23 permissions are granted at install time, and requestPermissions does not
        // exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        
        Activity activity = UnityPlayer.currentActivity;
        // Every request uses request code 0.
        activity.requestPermissions(permissions, 0);
    }
    
    public static void CheckAndRequestPermissions(@NonNull String... permissions)
    {
        Activity activity = UnityPlayer.currentActivity;
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        
        List<String> ary = new ArrayList<String>();
        for (String permission : permissions)
        {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
                // Permissions that still need a rationale are skipped and left for the caller. For
                // example, with CAMERA granted, RECORD_AUDIO denied once and needing a rationale,
                // and a storage permission never asked, only the storage permission is requested.
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    ary.add(permission);
                }
            }
        }
        
        // When nothing qualifies, no dialog is shown.
        if (ary.size() > 0) {
            activity.requestPermissions(ary.toArray(new String[]{}), 0);
        }
    }
    
    public static boolean ShouldShowRequestPermissionRationale(@NonNull String... permissions)
    {
        Activity activity = UnityPlayer.currentActivity;
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        
        for (String permission : permissions)
        {
            // Granted permissions are skipped; the first ungranted one that needs a rationale
            // returns true.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public static boolean CheckSelfPermissions(@NonNull String... permissions)
    {
        Activity activity = UnityPlayer.currentActivity;
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below M every permission was granted at install time, so this reports true.
            return true;
        }
        
        for (String permission : permissions)
        {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        
        // An empty permission list also returns true.
        return true;
    }
}
