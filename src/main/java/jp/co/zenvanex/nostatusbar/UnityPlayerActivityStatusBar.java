/*
 * Extends the Unity player activity with public methods that switch the system bars between four
 * modes, read screen, bar and cutout sizes, and return a stage index from the launching intent and
 * a Google Play services status code. Each mode method posts its work to the UI thread. There it
 * sets visibility flags on the Unity player view, adjusts cutout mode and insets on newer API
 * levels, and records its mode in one of four boolean fields while clearing the other three. A
 * visibility listener installed in onCreate reads those fields and re-runs the recorded mode
 * whenever the bars' visibility changes. The cutout height is measured once when the window is
 * attached and cached for later queries.
 */
package jp.co.zenvanex.nostatusbar;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayerActivity;

public class UnityPlayerActivityStatusBar extends UnityPlayerActivity {
    private static String TAG = "StatusBar";
    /**
     * Reused buffer for RequestVisibleDisplayHeight and RequestVisibleDisplayWidth; each call
     * overwrites it, so its contents hold only until the next call.
     */
    Rect rect = new Rect();
    /**
     * Reused buffer for RequestDisplayHeight and RequestDisplayWidth, overwritten by each call;
     * ViewDebugInfo and RequestScreenRealHeight use their own local Point instead.
     */
    Point point = new Point();
    /**
     * Set from the launching intent's "stageIndex" extra in onCreate; stays 0 when the extra is
     * absent.
     */
    int  stageIndex = 0;
    /**
     * Holds the status code returned by isGooglePlayServicesAvailable, where
     * ConnectionResult.SUCCESS is 0 and any other value means the services cannot be used as they
     * are.
     */
    int gpgsversion = 0;
    /**
     * These four flags record which mode was last requested: each mode sets its own flag and
     * clears the other three. The visibility listener re-applies the one that is set.
     */
    boolean showSystemUI = false;
    boolean hideNavigationBar = false;
    boolean hideStatusBar = false;
    boolean fullScreenMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // call UnityPlayerActivity.onCreate()
        super.onCreate(savedInstanceState);
        stageIndex = getIntent().getIntExtra("stageIndex", 0);
        gpgsversion = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // addListener uses mUnityPlayer, which super.onCreate creates, so it has to run after that
        // call.
        addListener();
    }

    public boolean isEnableEditSystemUi() {
        return true;
    }

    public int GetStageIndex() {
        return stageIndex;
    }

    /**
     * Clears the window-level FLAG_FULLSCREEN, which is separate from the view visibility flags
     * the mode methods set; the mode fields are left untouched, so the listener still re-applies
     * the last mode.
     */
    public void ClearFlags() {
        // clear the window's fullscreen flag in UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }

    /**
     * Gives immersive-sticky flags that lay content out under both bars and hide them on API 19
     * and up, and on older versions only LOW_PROFILE, which dims the bars instead of hiding them.
     */
    private static int getLowProfileFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    /**
     * Shows both bars. Each setSystemUiVisibility call replaces the whole flag set, so the first
     * clears every flag and the second leaves only LAYOUT_STABLE, keeping content insets steady
     * while the bars return.
     */
    public void ShowSystemUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                showSystemUI = true;
                hideNavigationBar = hideStatusBar = fullScreenMode = false;
            }
        });
    }

    public void hideActionBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getActionBar is null when the theme has no action bar, and then nothing happens;
                // requestLayout makes the decor view re-measure for the space the bar frees or
                // takes.
                ActionBar actionbar = getActionBar();
                if (actionbar != null) {
                    actionbar.hide();
                    getWindow().getDecorView().requestLayout();
                }
            }
        });
    }

    public void showActionBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionBar actionbar = getActionBar();
                if (actionbar != null) {
                    actionbar.show();
                    getWindow().getDecorView().requestLayout();
                }
            }
        });
    }

    /**
     * Reads the live flags on the Unity player view rather than the mode fields, so it reflects
     * what is applied right now.
     */
    public boolean isFullScreenMode() {
        final int allMask = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // True only when both the status bar and the navigation bar are hidden.
        return (mUnityPlayer.getSystemUiVisibility() & allMask) == allMask;
    }

    /**
     * Hides both bars with sticky immersion, so a swipe shows them briefly and they hide again;
     * the LAYOUT_* flags let content draw where the bars were.
     */
    public void fullScreenMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // Short-edges cutout mode lets the content extend under a notch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    // From API 30 the same hiding is also requested through the window's insets
                    // controller, which takes over from the deprecated visibility flags there.
                    getWindow().getInsetsController().hide(WindowInsets.Type.systemBars());
                }
            }

                fullScreenMode = true;
                showSystemUI = hideNavigationBar = hideStatusBar = false;
            }
        });
    }

    /**
     * Tests only the status bar flag, so it is also true in full-screen mode, which sets
     * FULLSCREEN too.
     */
    public boolean isHideStatusBar() {
        return (mUnityPlayer.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
    }

    /**
     * Follows the same steps as fullScreenMode without the navigation flags, so only the status
     * bar is hidden and content extends under it; on API 30 and up only status bars are hidden
     * through the insets controller.
     */
    public void hideStatusBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                {
                    getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
                }
            }
                hideStatusBar = true;
                showSystemUI = hideNavigationBar = fullScreenMode = false;
            }
        });
    }

    /**
     * True in both navigation-hiding and full-screen mode, since both set HIDE_NAVIGATION.
     */
    public boolean isHideNavigationBar() {
        return (mUnityPlayer.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    /**
     * Sets only HIDE_NAVIGATION with sticky immersion, with no LAYOUT_* flags and no cutout
     * change, so the window's cutout mode stays as an earlier mode call left it.
     */
    public void hideNavigationBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
            }
                hideNavigationBar = true;
                showSystemUI = hideStatusBar = fullScreenMode = false;
            }
        });
    }

    /**
     * requestLayout schedules a new layout pass for the decor view and for its first child, the
     * content root; the child count check keeps getChildAt away from an empty decor view.
     */
    public void RequestRootViewLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().getDecorView().requestLayout();
                if(((ViewGroup)getWindow().getDecorView()).getChildCount() > 0)
                {
                    View view = ((ViewGroup)getWindow().getDecorView()).getChildAt(0);
                    if(view != null)
                    {
                        view.requestLayout();
                    }
                }
            }
        });
    }

    /**
     * Unlike RequestRootViewLayout, forceLayout only marks the decor view and its first child as
     * needing layout on the next pass and does not schedule a pass by itself.
     */
    public void ForceRootViewLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().getDecorView().forceLayout();
                if(((ViewGroup)getWindow().getDecorView()).getChildCount() > 0)
                {
                    View view = ((ViewGroup)getWindow().getDecorView()).getChildAt(0);
                    if(view != null)
                    {
                        view.forceLayout();
                    }
                }
            }
        });
    }

    public int GetGPGSAvalibale() {
        return gpgsversion;
    }

    /**
     * The listener re-runs the recorded mode method, which posts a new runnable, so the bars are
     * re-hidden or re-shown after the system changes them.
     */
    private void addListener() {
        mUnityPlayer.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Log.d(TAG, "onSystemUiVisibilityChange: Change!");
                Log.d(TAG, "onSystemUiVisibilityChange: showSystemUI is " + showSystemUI);
                Log.d(TAG, "onSystemUiVisibilityChange: hideNavigationBar is " + hideNavigationBar);
                Log.d(TAG, "onSystemUiVisibilityChange: hideStatusBar is " + hideStatusBar);
                Log.d(TAG, "onSystemUiVisibilityChange: fullScreenMode is " + fullScreenMode);
                // Every mode method sets its own field and clears the other three, so at most one
                // branch runs; while all four are false, as before any mode call, the listener
                // only logs.
                if(showSystemUI) {
                    ShowSystemUi();
                }
                if(hideNavigationBar) {
                    hideNavigationBar();
                }
                if(hideStatusBar) {
                    hideStatusBar();
                }
                if(fullScreenMode) {
                    fullScreenMode();
                }
            }
        });
    }

    /**
     * Fills the shared rect with the window area not covered by system decorations such as visible
     * bars and returns its height; it runs on the calling thread, not through runOnUiThread.
     */
    public int RequestVisibleDisplayHeight() {
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        Log.d(TAG, "RequestVisibleDisplayHeight: rect is " + rect + "; top = " + rect.top);
        return rect.height();
    }

    /**
     * Logs the view tree depth-first, and at depth 0 also logs the display's real size; left and
     * top are relative to each view's parent.
     */
    void ViewDebugInfo(View v, int depth) {
        if(depth == 0) {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(point);
            Log.d(TAG, "ViewDebugInfo: realSize is " + point);
        }

        Log.d(TAG, "ViewDebugInfo: [" + depth + "]View " + v);
        Log.d(TAG, "ViewDebugInfo: [" + depth + "]View size is " + "(" + v.getLeft() + ", " + v.getTop() + ", " + v.getWidth() + ", " + v.getHeight() + ")");
        if(v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)v;
            for(int index = 0; index < vg.getChildCount(); index++) {
                View subv = vg.getChildAt(index);
                ViewDebugInfo(subv, depth + 1);
            }
        }
    }

    /**
     * getSize gives the app's usable display area, which can leave out system decorations and so
     * be smaller than the real size RequestScreenRealHeight returns.
     */
    public int RequestDisplayHeight() {
        getWindowManager().getDefaultDisplay().getSize(point);
        Log.d(TAG, "RequestDisplayHeight: point is " + point);
        return point.y;
    }

    public int RequestVisibleDisplayWidth() {
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        Log.d(TAG, "RequestVisibleDisplayWidth: rect is " + rect + "; top = " + rect.top);
        return rect.width();
    }

    public int RequestDisplayWidth() {
        getWindowManager().getDefaultDisplay().getSize(point);
        Log.d(TAG, "RequestDisplayWidth: point is " + point);
        return point.x;
    }

    /**
     * Looks up the window's status bar background view by its framework id; returns 0 when that
     * view does not exist, and its height is also 0 until it has been laid out.
     */
    public int RequestStatusBarHeight() {
        View statusBar = findViewById(android.R.id.statusBarBackground);
        if(statusBar != null) {
            Log.d(TAG, "RequestStatusBarHeight: statusBar height = " + statusBar.getHeight());
            return statusBar.getHeight();
        }
        return 0;
    }

    /**
     * Same lookup for the navigation bar background view, returning 0 when it is absent.
     */
    public int RequestNavigationBarHeight() {
        View navigationBar = findViewById(android.R.id.navigationBarBackground);
        if(navigationBar != null) {
            Log.d(TAG, "RequestNavigationBarHeight: navigationBar height = " + navigationBar.getHeight());
            return navigationBar.getHeight();
        }
        return 0;
    }

    public int RequestScreenRealHeight() {
        Point realsize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(realsize);
        Log.d(TAG, "RequestScreenRealHeight: realsize height = " + realsize.y);
        return realsize.y;
    }

    /**
     * Cached cutout height in pixels; 0 until the window is attached, below API 28, or when the
     * display has no cutout.
     */
    private int  cutout = 0;

    @Override
    public void onAttachedToWindow()
    {
        // Measured here because the decor view's root window insets are only available once the
        // view is attached to a window.
        super.onAttachedToWindow();
        cutout = getCutoutHeight();
    }

    public int GetCutoutHeight()
    {
        return cutout;
    }

    //노치 높이를 가져옵니다.
    @TargetApi(Build.VERSION_CODES.P)
    private int getCutoutHeight()
    {
        int result = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // The height of the first bounding rect that is not zero tall is taken; for example,
            // rects of heights 0 and 80 give 80, and no rects or only zero-height rects give 0.
            DisplayCutout cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (cutout != null)
            {
                for (Rect rect : cutout.getBoundingRects())
                {
                    result = rect.height();
                    if (result != 0)
                        break;
                }
            }
        }
        return result;
    }

}
