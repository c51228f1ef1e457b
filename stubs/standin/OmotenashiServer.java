/*
 * Stand-in for the SDK's API server, which is not rebuilt here. It listens on 127.0.0.1, logs
 * each request (path, query, headers, form body), keeps it for whoever started the server, and
 * answers 200 with a small JSON body.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class OmotenashiServer {
    /** One request as the server received it. */
    public static final class Request {
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String path, String query, Map<String, List<String>> headers, String body) {
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null ? null : values.get(0);
        }

        @Override
        public String toString() {
            return "path=" + path + " query=" + query + " headers=" + headers + " body=" + body;
        }
    }

    private final HttpServer server;
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();

    private OmotenashiServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static OmotenashiServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        OmotenashiServer standIn = new OmotenashiServer(httpServer);
        httpServer.createContext("/", standIn::handle);
        httpServer.start();
        return standIn;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                new TreeMap<>(exchange.getRequestHeaders()), body);
        System.out.println("OmotenashiServer: " + exchange.getRequestMethod() + " " + request);
        requests.add(request);
        byte[] response = "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, response.length);
        exchange.getResponseBody().write(response);
        exchange.close();
    }

    /** The base URL the SDK is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1";
    }

    /** The next request received, waiting up to timeoutMsec; null when none came. */
    public Request take(long timeoutMsec) throws InterruptedException {
        return requests.poll(timeoutMsec, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
