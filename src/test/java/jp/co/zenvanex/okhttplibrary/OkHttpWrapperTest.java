/*
 * Drives OkHttpWrapper.download against a local HttpServer on a system-chosen port with three
 * routes. /asset/ returns a fixed body, /broken answers 500, and /slow holds every request until
 * the release latch opens. The shared callback records the first response or failure and opens the
 * done latch, which await waits on for up to 15 seconds. The hits counter is bumped on every
 * route, so a test can see how many attempts a retry count produced.
 */
package jp.co.zenvanex.okhttplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OkHttpWrapperTest {
    /** Base32 of the SHA-256 of "hello asset", as RFC 4648 writes it. */
    private static final String HASH = "FVPOXUBZKWJZY2VHVUDSSLGG4E4TJWSQF2JFQGWFL6RAY2MGY75Q====";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /**
     * Counts requests on all routes. With retries, this equals one plus the retry count when every
     * attempt fails.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private final CountDownLatch release = new CountDownLatch(1);
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile String responded;
    /**
     * A value of -1 means no failure has been reported yet.
     */
    private volatile int errorType = -1;
    private volatile String errorMsg;

    private final OkHttpCallback callback = new OkHttpCallback() {
        @Override
        public void onResponse(String url, String responseMsg) {
            responded = responseMsg;
            done.countDown();
        }

        @Override
        public void onFailure(String url, int type, String msg) {
            errorType = type;
            errorMsg = msg;
            done.countDown();
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached thread pool lets a blocked /slow handler hold one thread while other requests
        // are still served.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/asset/", exchange -> {
            hits.incrementAndGet();
            byte[] body = "hello asset".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/broken", exchange -> {
            hits.incrementAndGet();
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            hits.incrementAndGet();
            try {
                // The wait is bounded, so the handler finishes even if the latch is never opened.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Release is opened before stop(0), so a /slow handler still waiting is let go rather than
        // left blocked.
        release.countDown();
        server.stop(0);
    }

    private void await() throws InterruptedException {
        assertTrue(done.await(15, TimeUnit.SECONDS));
    }

    @Test
    public void downloadKeepsFileWhoseHashMatches() throws Exception {
        // The same value is both the file name and the last URL segment. The AAAA case below, with
        // AAAA in both places, fails the hash check instead.
        File file = new File(folder.getRoot(), "assets/" + HASH);
        // Header names and values pair by index. true turns the hash check on, and 2 is the retry
        // count.
        new OkHttpWrapper().download(base + "/asset/" + HASH, file.getPath(),
                new String[]{"X-Key"}, new String[]{"v"}, true, 2, callback);
        await();
        // On success the callback's message is the protocol name, http/1.1 for this server.
        assertEquals("http/1.1", responded);
        assertEquals("hello asset", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // No file with the _tmp suffix may be left beside the finished download.
        assertFalse(new File(file.getPath() + "_tmp").exists());
    }

    @Test
    public void hashMismatchFailsAfterRetries() throws Exception {
        File file = new File(folder.getRoot(), "AAAA");
        new OkHttpWrapper().download(base + "/asset/AAAA", file.getPath(), null, null, true, 1, callback);
        await();
        assertEquals(OkHttpWrapper.ErrorType.HashCheck.ordinal(), errorType);
        // A retry count of 1 means two requests in all: the first try and one retry. After the
        // final failure, neither the file nor its _tmp copy remains.
        assertEquals(2, hits.get());
        assertFalse(file.exists());
        assertFalse(new File(file.getPath() + "_tmp").exists());
    }

    @Test
    public void httpErrorFailsAfterRetries() throws Exception {
        new OkHttpWrapper().download(base + "/broken", new File(folder.getRoot(), "x").getPath(),
                null, null, false, 2, callback);
        await();
        assertEquals(OkHttpWrapper.ErrorType.Http.ordinal(), errorType);
        assertTrue(errorMsg.startsWith("500"));
        // A retry count of 2 gives three hits, and the failure message begins with the status
        // code.
        assertEquals(3, hits.get());
    }

    @Test
    public void maxRequestsQueuesAndCancelStopsEveryCallWithoutRetry() throws Exception {
        OkHttpWrapper wrapper = new OkHttpWrapper();
        // With one running call allowed overall and per host, the second download must wait in the
        // dispatcher's queue.
        wrapper.setMaxRequests(1);
        wrapper.setMaxRequestsPerHost(1);
        // Counts down on either outcome, so it opens once both downloads have reported, whatever
        // the result.
        CountDownLatch failures = new CountDownLatch(2);
        AtomicInteger networkErrors = new AtomicInteger();
        OkHttpCallback counting = new OkHttpCallback() {
            @Override
            public void onResponse(String url, String responseMsg) {
                failures.countDown();
            }

            @Override
            public void onFailure(String url, int type, String msg) {
                if (type == OkHttpWrapper.ErrorType.Network.ordinal()) {
                    networkErrors.incrementAndGet();
                }
                failures.countDown();
            }
        };
        File a = new File(folder.getRoot(), "a");
        wrapper.download(base + "/slow", a.getPath(), null, null, false, 2, counting);
        wrapper.download(base + "/slow", new File(folder.getRoot(), "b").getPath(), null, null, false, 2, counting);
        long deadline = System.currentTimeMillis() + 10000;
        // Polls until the first /slow request reaches the server, giving up after 10 seconds, so
        // the dispatcher counts are read with one call in flight.
        while (hits.get() < 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(1, wrapper.okHttpClient.dispatcher().runningCallsCount());
        assertEquals(1, wrapper.okHttpClient.dispatcher().queuedCallsCount());

        // Cancel is called while one call runs and one waits. Opening release afterwards lets the
        // blocked handler return.
        wrapper.Cancel();
        release.countDown();
        assertTrue(failures.await(15, TimeUnit.SECONDS));
        // Two Network failures are expected, one for each download, and the cancelled download
        // leaves no file.
        assertEquals(2, networkErrors.get());
        assertFalse(a.exists());
    }
}
