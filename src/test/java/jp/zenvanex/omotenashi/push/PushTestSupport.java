package jp.zenvanex.omotenashi.push;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.OmotenashiServer;

/** Test helpers for the push components, which keep process-wide state. */
final class PushTestSupport {
    private PushTestSupport() {
    }

    /**
     * A new process: no callback, token, country or launch intent; no Firebase app until the
     * manifest's content providers are created, as Android does when the process starts (Robolectric
     * leaves that out).
     */
    static void newProcess() throws Exception {
        PushInternal push = PushInternal.getInstance();
        // The singleton outlives each test in the same JVM, so these fields are set back to null
        // by reflection rather than by building a new instance.
        for (String name : new String[]{"_callback", "_country", "_token", "firebaseApp", "_resetReceiver"}) {
            Field field = PushInternal.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(push, null);
        }
        // The registry is cleared first because initializeApp throws for a name that is already
        // registered, and the providers created below may register the app again.
        Field apps = FirebaseApp.class.getDeclaredField("APPS");
        apps.setAccessible(true);
        ((Map<?, ?>) apps.get(null)).clear();
        // Taking the intent and discarding it leaves the holder empty for the next test.
        AppLauncherActivity.IntentHolder.getInstance().popIntent();
        Application app = RuntimeEnvironment.getApplication();
        // Each provider the manifest declares is built and created with its ProviderInfo, so any
        // set-up it does at process start runs again now.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /**
     * The app's process is the only one ActivityManager reports, as IMPORTANCE_FOREGROUND when the
     * flag is true and IMPORTANCE_CACHED otherwise.
     */
    static void foreground(boolean foreground) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.pkgList = new String[]{app.getPackageName()};
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    /** The next request to the stand-in server that carries this EVENT_ID. */
    static OmotenashiServer.Request event(OmotenashiServer server, int eventId) throws InterruptedException {
        // Requests with other EVENT_IDs are read and dropped; each take waits up to 10 s, and a
        // null result fails the test.
        while (true) {
            OmotenashiServer.Request request = server.take(10000);
            assertNotNull("no event " + eventId, request);
            // The request keeps only its query string, so it is put after a placeholder base URL
            // for Uri to parse the parameters.
            if (String.valueOf(eventId).equals(Uri.parse("http://x/?" + request.query).getQueryParameter("EVENT_ID"))) {
                return request;
            }
        }
    }
}
