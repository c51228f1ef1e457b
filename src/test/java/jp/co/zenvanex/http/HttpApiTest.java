/*
 * Checks HttpApi against a local HttpServer with three paths: a plain reply naming the method, a
 * gzip-encoded body and a bare 404. Each test sends one request, waits for the callback, and
 * checks both what the server recorded and what the callback got. Every wait also asserts that the
 * callback ran on the main looper's thread.
 */
package jp.co.zenvanex.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Build;
import android.os.Looper;

import com.datatheorem.android.trustkit.TrustKit;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
    private HttpServer server;
    private String base;
    /**
     * volatile because the server's handler thread writes these fields and the test thread reads
     * them.
     */
    private volatile String lastHeader;
    private volatile byte[] lastBody;

    private final HttpApi api = new HttpApi();
    /**
     * Set by the callback; waitForCallback returns once either one is non-null.
     */
    private HttpResponse success;
    private HttpResponse failure;
    private Thread callbackThread;

    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            callbackThread = Thread.currentThread();
            success = response;
        }

        @Override
        public void onFailure(HttpResponse response) {
            callbackThread = Thread.currentThread();
            failure = response;
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plain", exchange -> {
            lastHeader = exchange.getRequestHeaders().getFirst("X-Key");
            lastBody = exchange.getRequestBody().readAllBytes();
            // The reply names the method, for example plain GET or plain POST, so a test can tell
            // which verb HttpApi used.
            byte[] body = ("plain " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/gzip", exchange -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer, so bytes.size() is the full compressed
            // length sent as the content length.
            try (OutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write("unzipped".getBytes(StandardCharsets.UTF_8));
            }
            // With Content-Encoding gzip, the test expects HttpApi to hand back the decompressed
            // text, unzipped.
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        HttpApi.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void waitForCallback() {
        Waits.until(() -> success != null || failure != null);
        // The response must be delivered on the main thread, not on the thread that did the
        // network work.
        assertSame(Looper.getMainLooper().getThread(), callbackThread);
    }

    @Test
    public void getGunzipsTheBody() {
        api.get(base + "/gzip", callback);
        waitForCallback();
        assertEquals("unzipped", new String(success.getBody(), StandardCharsets.UTF_8));
        assertEquals(200, success.getResponseCode());
    }

    @Test
    public void getWithHeadersSendsPairedHeaders() {
        api.getWithHeaders(base + "/plain", new String[]{"X-Key"}, new String[]{"v1"}, callback);
        waitForCallback();
        assertEquals("v1", lastHeader);
        assertEquals("plain GET", new String(success.getBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void getWithHeadersDropsUnpairedHeaders() {
        // Two names with one value: the test expects no header at all, not even the first pair,
        // and the request still succeeds.
        api.getWithHeaders(base + "/plain", new String[]{"X-Key", "X-Other"}, new String[]{"v1"}, callback);
        waitForCallback();
        assertNull(lastHeader);
        assertEquals("plain GET", new String(success.getBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void postSendsTheBody() {
        api.post(base + "/plain", new byte[]{1, 2, 3}, new String[]{"X-Key"}, new String[]{"p"}, callback);
        waitForCallback();
        assertArrayEquals(new byte[]{1, 2, 3}, lastBody);
        assertEquals("p", lastHeader);
        assertEquals("plain POST", new String(success.getBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadWritesTheBodyToThePath() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.bin");
        // null names and values send no extra headers; the body goes to the file and the response
        // carries none.
        api.download(base + "/plain", file.getPath(), null, null, callback);
        waitForCallback();
        assertNull(success.getBody());
        assertEquals("plain GET", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void httpErrorReachesOnFailure() {
        api.get(base + "/missing", callback);
        waitForCallback();
        assertEquals(404, failure.getResponseCode());
        // A non-2xx status reaches onFailure, with the message built as HttpStatus_Exception:
        // followed by the code.
        assertEquals("HttpStatus_Exception: 404", failure.getErrorMessage());
    }

    @Test
    public void initializeBelowNougatSetsUpTrustKit() {
        int sdk = Build.VERSION.SDK_INT;
        // Reflection lowers SDK_INT to M, 23, below Nougat, and the finally block restores it so
        // later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            HttpApi.initialize(RuntimeEnvironment.getApplication());
            // A non-null factory for localhost shows that this initialize set up TrustKit.
            assertNotNull(TrustKit.getInstance().getSSLSocketFactory("localhost"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
