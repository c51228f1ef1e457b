/*
 * Starts the app's launcher activity under Robolectric and prints what the activity reports about
 * itself. It then has the plugin object initialize and send its conversion and session calls, and
 * waits for Unity to receive the request result. The server started first is stopped at the end.
 */
package example;

import android.content.Intent;

import jp.co.zenvanex.nostatusbar.UnityPlayerActivityStatusBar;
import jp.zenvanex.omotenashi.unity.OmotenashiBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.OmotenashiServer;
import testsupport.UnityMessages;
import testsupport.Waits;

/**
 * The start: Android launches the launcher activity under Robolectric, and this does what Unity
 * would do next. Every UnitySendMessage is printed by the stand-in UnityPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // The SDK's server stand-in, where the manifest's DEV_OMOTENASHI_SDK_SERVER_URL points.
        OmotenashiServer server = OmotenashiServer.start(18080);

        // The launch intent comes from the package manager, so the activity that starts is the one
        // the manifest marks as launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jaldavan.zaga");
        UnityPlayerActivityStatusBar activity =
                Robolectric.buildActivity(UnityPlayerActivityStatusBar.class, launcher).setup().get();
        activity.fullScreenMode();
        // Runs main-looper work queued so far before the state is printed.
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + activity.getClass().getName()
                + ": stageIndex=" + activity.GetStageIndex()
                + ", Play services=" + activity.GetGPGSAvalibale()
                + ", fullScreen=" + activity.isFullScreenMode()
                + ", display=" + activity.RequestDisplayWidth() + "x" + activity.RequestDisplayHeight());

        OmotenashiBase omotenashi = new OmotenashiBase();
        omotenashi.initialize();
        omotenashi.sendConversion("viewer-0001");
        omotenashi.sendSession();
        // Runs main-looper work queued by the plugin calls before waiting on the server and Unity.
        ShadowLooper.idleMainLooper();
        server.take(10000);
        // Polls until a CallbackOnRequestResult message for OmotePlugin has reached Unity.
        Waits.until(() -> UnityMessages.last("OmotePlugin", "CallbackOnRequestResult") != null);
        server.stop();
    }
}
