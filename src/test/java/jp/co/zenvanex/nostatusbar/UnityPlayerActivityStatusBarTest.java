/*
 * Starts UnityPlayerActivityStatusBar through Robolectric and checks the methods it exposes to
 * callers. These cover intent extras, a Play services flag, system-bar modes and their
 * reapplication, action bar and root layout requests, and display sizes. Each test builds its own
 * activity through start. The bar test uses reveal to act as the user bringing the bars back, then
 * checks which mode the activity restores.
 */
package jp.co.zenvanex.nostatusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityStatusBarTest {
    private UnityPlayerActivityStatusBar start(Intent intent) {
        // setup drives the activity through create, start and resume, so its content view is in
        // place when it is returned.
        return Robolectric.buildActivity(UnityPlayerActivityStatusBar.class, intent).setup().get();
    }

    @Test
    public void stageIndexAndPlayServices() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivityStatusBar.class);
        intent.putExtra("stageIndex", 3);
        UnityPlayerActivityStatusBar activity = start(intent);
        assertEquals(3, activity.GetStageIndex());
        // Without the com.google.android.gms package the answer is 1. Installing that package
        // makes a newly started activity answer 0.
        assertEquals(1, activity.GetGPGSAvalibale());

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        assertEquals(0, start(new Intent()).GetGPGSAvalibale());
    }

    /** The user reveals the bars: the listener puts the last requested mode back. */
    private static void reveal(View player) {
        // The view's flags are cleared before the change is dispatched, so the listener sees the
        // bars visible, as after a user swipe.
        player.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        player.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Test
    public void lastBarModeIsReappliedAndQueriesAnswerForTheBarsHidden() {
        UnityPlayerActivityStatusBar activity = start(new Intent());
        // The first child of the content frame is the view whose system UI flags the test changes
        // and reads.
        View player = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertFalse(activity.isHideStatusBar());
        activity.hideStatusBar();
        reveal(player);
        // After reveal, the mode set by hideStatusBar is back: the status bar is hidden, but the
        // navigation bar is not, and full screen is off.
        assertTrue(activity.isHideStatusBar());
        assertFalse(activity.isHideNavigationBar());
        assertFalse(activity.isFullScreenMode());

        activity.hideNavigationBar();
        reveal(player);
        assertTrue(activity.isHideNavigationBar());
        // Each hide call replaces the remembered mode instead of adding to it, so hiding
        // navigation brings the status bar back.
        assertFalse(activity.isHideStatusBar());
        activity.fullScreenMode();
        assertTrue(activity.isFullScreenMode());
        activity.ShowSystemUi();
        reveal(player);
        // After ShowSystemUi and a reveal, only LAYOUT_STABLE is left, and every hide query reads
        // false.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, player.getSystemUiVisibility());
        assertFalse(activity.isFullScreenMode());
        assertFalse(activity.isHideStatusBar());
        assertFalse(activity.isHideNavigationBar());
        activity.ClearFlags();
        assertTrue(activity.isEnableEditSystemUi());
    }

    @Test
    public void actionBarAndRootLayout() {
        UnityPlayerActivityStatusBar activity = start(new Intent());
        activity.hideActionBar();
        assertFalse(activity.getActionBar().isShowing());
        activity.showActionBar();
        // The result of showActionBar is checked only after idling the looper, while the result of
        // hideActionBar is checked at once.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getActionBar().isShowing());

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Laying out the decor clears any pending layout request, so a request seen afterwards can
        // only come from the call under test.
        decor.layout(0, 0, 100, 100);
        activity.ForceRootViewLayout();
        // ForceRootViewLayout marks the decor's first child, while RequestRootViewLayout marks the
        // decor itself.
        assertTrue(decor.getChildAt(0).isLayoutRequested());
        decor.layout(0, 0, 100, 100);
        activity.RequestRootViewLayout();
        assertTrue(decor.isLayoutRequested());
    }

    @Test
    public void sizes() {
        UnityPlayerActivityStatusBar activity = start(new Intent());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, activity.RequestDisplayWidth());
        assertEquals(metrics.heightPixels, activity.RequestDisplayHeight());
        // The real screen height includes any system decoration, so it can only be equal to or
        // larger than the display height.
        assertTrue(activity.RequestScreenRealHeight() >= activity.RequestDisplayHeight());
        assertTrue(activity.RequestVisibleDisplayWidth() > 0);
        assertTrue(activity.RequestVisibleDisplayHeight() > 0);
        // On the test display, the bar and cutout heights all come out as 0.
        assertEquals(0, activity.RequestStatusBarHeight());
        assertEquals(0, activity.RequestNavigationBarHeight());
        assertEquals(0, activity.GetCutoutHeight());
    }
}
