package jp.zenvanex.omotenashi.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import jp.zenvanex.omotenashi.core.Component;
import jp.zenvanex.omotenashi.core.Omotenashi;
import jp.zenvanex.omotenashi.core.RequestResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.OmotenashiServer;
import testsupport.OmotenashiRun;
import testsupport.UnityMessages;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class OmotenashiBaseTest {
    private OmotenashiRun run;
    private OmotenashiBase base;

    @Before
    public void setUp() throws Exception {
        run = new OmotenashiRun();
        base = run.base;
    }

    @After
    public void tearDown() {
        run.close();
    }

    /**
     * The looper is idled so the stored viewer ID can be read straight after the call.
     */
    private void convert(String viewerId) {
        base.sendConversion(viewerId);
        ShadowLooper.idleMainLooper();
    }

    /**
     * A null from take after 10 s means no request arrived, and the test fails here.
     */
    private OmotenashiServer.Request session() throws InterruptedException {
        base.sendSession();
        ShadowLooper.idleMainLooper();
        OmotenashiServer.Request request = run.server.take(10000);
        assertNotNull(request);
        return request;
    }

    @Test
    public void initializeSetsUpFromTheManifest() {
        assertTrue(Component.isInitialized());
        assertEquals(run.server.url(), base.getServerUrl());
        assertTrue(Component.getInstance().getCallbackBlock() instanceof OmotenashiCallback);
    }

    @Test
    public void sendConversionStoresTheViewerIdUnlessDisabled() {
        // A null viewer ID leaves the stored ID empty, and so does any conversion sent while
        // requests are disabled.
        convert(null);
        assertEquals("", Omotenashi.getAppViewerId());
        base.setRequestEnabled(false);
        assertFalse(base.isRequestEnabled());
        convert("viewer-0");
        assertEquals("", Omotenashi.getAppViewerId());
        base.setRequestEnabled(true);
        assertTrue(base.isRequestEnabled());
        convert("viewer-1");
        assertEquals("viewer-1", Omotenashi.getAppViewerId());
        base.deleteAppViewerId();
        assertEquals("", Omotenashi.getAppViewerId());
    }

    @Test
    public void sendSessionPostsToTheServerAndReportsToUnity() throws Exception {
        convert("viewer-1");
        OmotenashiServer.Request request = session();
        assertEquals("/api/v1/Session", request.path);
        Uri query = Uri.parse("http://x/?" + request.query);
        assertEquals("zaga", query.getQueryParameter("APP_ID"));
        assertEquals("viewer-1", query.getQueryParameter("APP_VIEWER_ID"));
        assertEquals("0", query.getQueryParameter("RETRY_COUNT"));
        assertEquals("zaga", request.header("App-id"));
        assertEquals("dev", request.header("Environment-mode"));
        assertEquals("zaga-salt", request.header("App-salt"));
        assertEquals("1.0.0", request.header("App-version"));
        assertEquals("viewer-1", request.header("App-viewer-id"));
        // The header is absent until setSandbox(true), after which the next session sends it as
        // "1".
        assertNull(request.header("Is-sandbox"));
        assertTrue(request.body.contains("OS=Android"));
        assertTrue(request.body.contains("APP_VIEWER_ID=viewer-1"));

        // The result reaches Unity from a background job, so the log is polled until a message
        // appears.
        Waits.until(() -> UnityMessages.last("OmotePlugin", "CallbackOnRequestResult") != null);
        JSONObject result = new JSONObject(UnityMessages.last("OmotePlugin", "CallbackOnRequestResult"));
        // type is the SESSION ordinal written as a string; result is "1" here and "0" for the 404
        // answer in the test below.
        assertEquals(String.valueOf(RequestResponse.RequestType.SESSION.ordinal()), result.getString("type"));
        assertEquals("1", result.getString("result"));
        assertEquals("Session", result.getString("endpoint"));
        assertEquals("200", result.getString("statusCode"));
        assertEquals("viewer-1", new JSONObject(result.getString("body")).getString("APP_VIEWER_ID"));
        assertEquals("", result.getString("reason"));

        // The looper is idled so any work the setting posts runs before the next session is sent.
        base.setSandbox(true);
        ShadowLooper.idleMainLooper();
        assertEquals("1", session().header("Is-sandbox"));
    }

    @Test
    public void timedOutRequestIsSentAgainByTheNextRequest() throws Exception {
        // Handler threads add to the list while the test thread reads it.
        List<Uri> received = new CopyOnWriteArrayList<>();
        AtomicInteger hits = new AtomicInteger();
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With a thread pool, later requests are not queued behind the first handler while it
        // sleeps.
        slow.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Only the first request is delayed, so the client times out on it and queues a retry.
            if (hits.incrementAndGet() == 1) {
                try {
                    Thread.sleep(1500); // past the 1000 ms read timeout
                } catch (InterruptedException ignored) {
                }
            }
            received.add(Uri.parse(exchange.getRequestURI().toString()));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        slow.start();
        try {
            // The run's server is stopped and the SDK torn down before it is set up again against
            // the slow server.
            run.close();
            OmotenashiRun.pointSdkAt("http://127.0.0.1:" + slow.getAddress().getPort() + "/api/v1");
            base.initialize();
            ShadowLooper.idleMainLooper();
            convert("viewer-1");

            base.sendSession();
            ShadowLooper.idleMainLooper();
            // The first entry is added only after the handler wakes, by which time the client has
            // given up on it.
            Waits.until(() -> received.size() == 1);
            // The wait makes the second session's EVENT_DATE at least a second later than the
            // retry's, e.g. first at 12:00:00 and second near 12:00:03, so the dates differ even
            // at whole-second precision.
            Thread.sleep(2000);
            base.sendSession();
            ShadowLooper.idleMainLooper();
            // Three requests are expected: the late first one, the retry with RETRY_COUNT 1 and
            // the new session with 0. The last two may arrive in either order, so the loop below
            // sorts them by RETRY_COUNT.
            Waits.until(() -> received.size() == 3);
        } finally {
            slow.stop(0);
        }
        Uri first = received.get(0);
        Uri retry = null;
        Uri second = null;
        for (Uri uri : received.subList(1, 3)) {
            if ("1".equals(uri.getQueryParameter("RETRY_COUNT"))) {
                retry = uri;
            } else {
                second = uri;
            }
        }
        if (retry == null || second == null) {
            fail("no retry in " + received);
        }
        // The retry keeps the date queued with it (the timeout came within 1 s of the first try),
        // not the time it is sent again.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long firstDate = format.parse(first.getQueryParameter("EVENT_DATE")).getTime();
        long retryDate = format.parse(retry.getQueryParameter("EVENT_DATE")).getTime();
        long secondDate = format.parse(second.getQueryParameter("EVENT_DATE")).getTime();
        // Dates have whole seconds, so up to 2000 ms allows for rounding around the 1 s timeout.
        assertTrue(retryDate - firstDate <= 2000);
        assertTrue(retryDate < secondDate);
        assertEquals("0", second.getQueryParameter("RETRY_COUNT"));
    }

    @Test
    public void errorAnswerWithNoBodyStillReachesUnity() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // A length of -1 sends the 404 with no body at all.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        empty.start();
        try {
            run.close();
            OmotenashiRun.pointSdkAt("http://127.0.0.1:" + empty.getAddress().getPort() + "/api/v1");
            base.initialize();
            ShadowLooper.idleMainLooper();
            convert("viewer-1");
            base.sendSession();
            ShadowLooper.idleMainLooper();
            Waits.until(() -> UnityMessages.last("OmotePlugin", "CallbackOnRequestResult") != null);
        } finally {
            empty.stop(0);
        }
        JSONObject result = new JSONObject(UnityMessages.last("OmotePlugin", "CallbackOnRequestResult"));
        assertEquals("0", result.getString("result"));
        assertEquals("404", result.getString("statusCode"));
    }

    @Test
    public void settingsAndTearDown() {
        base.setDebugLogEnabled(true);
        assertEquals("4.24.0", base.getSdkVersion());
        base.setDebugRequestTimeoutMsec(2500);
        assertEquals(2500, base.getDebugRequestTimeoutMsec());
        base.setDebugRequestTimeoutMsec(5000);

        // After tearDown the component is not initialized, and base methods throw
        // IllegalStateException until it is set up again.
        base.tearDown();
        assertFalse(Component.isInitialized());
        try {
            base.isRequestEnabled();
            fail("no setUp");
        } catch (IllegalStateException expected) {
        }
    }
}
