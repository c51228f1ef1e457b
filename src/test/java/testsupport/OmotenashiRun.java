package testsupport;

import android.app.Activity;
import android.app.Application;

import static org.robolectric.Shadows.shadowOf;

import com.unity3d.player.UnityPlayer;

import jp.zenvanex.omotenashi.core.Component;
import jp.zenvanex.omotenashi.core.Omotenashi;
import jp.zenvanex.omotenashi.unity.OmotenashiBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.OmotenashiServer;

/** Unity's side of a run: a current activity, the stand-in server, and OmotenashiBase set up. */
public final class OmotenashiRun {
    public final OmotenashiServer server;
    public final OmotenashiBase base = new OmotenashiBase();

    public OmotenashiRun() throws Exception {
        server = OmotenashiServer.start(0);
        // This has to come before initialize, which is when the SDK reads the manifest URL.
        pointSdkAt(server.url());
        // The activity is set before initialize so the base finds a current activity when it sets
        // up.
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        base.initialize();
        ShadowLooper.idleMainLooper();
    }

    /** Sets the manifest's DEV_OMOTENASHI_SDK_SERVER_URL for this run, before the SDK reads it. */
    public static void pointSdkAt(String url) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("DEV_OMOTENASHI_SDK_SERVER_URL", url);
    }

    /**
     * The SDK is torn down only if still initialized, since a test may already have called
     * tearDown itself.
     */
    public void close() {
        server.stop();
        if (Component.isInitialized()) {
            Omotenashi.tearDown();
        }
    }
}
