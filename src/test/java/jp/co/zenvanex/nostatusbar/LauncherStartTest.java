/*
 * Checks that the manifest's launch intent for the app package resolves to
 * UnityPlayerActivityStatusBar, and that starting it with that intent makes it
 * UnityPlayer.currentActivity.
 */
package jp.co.zenvanex.nostatusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;


import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void launcherFromManifestStartsUnityPlayer() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage("com.jaldavan.zaga");
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(UnityPlayerActivityStatusBar.class.getName(), info.activityInfo.name);

        // The class is loaded from the resolved name, so the activity started is whatever the
        // manifest names and not a hard-wired class.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
    }
}
