/*
 * Serves as a base for JSON-over-HTTP calls. Subclass code sets scheme and host through
 * setBaseUrl, then calls the get, post, put or patch helpers, which all go through requestObject
 * or requestArray. Those hand everything to HttpRequestExecutor.execute and turn the status code
 * and body into parsed JSON or an NPFError for the caller's callback. Each request reads scheme
 * and host as they stand, so setBaseUrl must run first. PUT always sends application/json and
 * PATCH application/json-patch+json, while POST takes the caller's content type.
 */
package com.jaldavan.npf.sdk.net.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.error.ErrorFactory;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient {

    /**
     * A 2xx reply with an empty body reaches this callback with both arguments null, so callers
     * cannot assume one of them is set.
     */
    public interface ObjectResponseCallback {
        void onResponse(@Nullable JSONObject json, @Nullable NPFError error);
    }

    public interface ArrayResponseCallback {
        void onResponse(@Nullable JSONArray json, @Nullable NPFError error);
    }

    @NonNull
    private final ErrorFactory errorFactory;
    /**
     * Both stay null until setBaseUrl runs; every request reads their current values, so a later
     * call retargets all following requests.
     */
    protected String scheme;
    protected String host;

    protected JsonHttpClient(@NonNull ErrorFactory errorFactory) {
        this.errorFactory = errorFactory;
    }

    // true selects plain HTTP, false selects HTTPS
    public void setBaseUrl(boolean useHttp, String host) {
        scheme = useHttp ? "http" : "https";
        this.host = host;
    }

    /**
     * The array is turned into text, encoded with the platform default charset through getBytes,
     * and gzipped; for example, [1,2] gives the gzip form of its five bytes.
     */
    protected byte[] compressJsonArray(@NonNull JSONArray json) {
        return GzipCompressor.gzip(json.toString().getBytes());
    }

    /**
     * GET sends no body and no content type; the gzip flag is passed unchanged as the last
     * argument of HttpRequestExecutor.execute.
     */
    protected void get(String path, Map<String, String> headers, Map<String, String> params, boolean gzip, ObjectResponseCallback callback) {
        requestObject("GET", path, headers, params, null, null, gzip, callback);
    }

    protected void get(String path, Map<String, String> headers, Map<String, String> params, boolean gzip, ArrayResponseCallback callback) {
        requestArray("GET", path, headers, params, null, null, gzip, callback);
    }

    /**
     * The two POST overloads differ only in callback type, so the callback's interface picks
     * object or array parsing at compile time.
     */
    protected void post(String path, Map<String, String> headers, Map<String, String> params, byte[] body, String contentType, boolean gzip, ObjectResponseCallback callback) {
        requestObject("POST", path, headers, params, body, contentType, gzip, callback);
    }

    protected void post(String path, Map<String, String> headers, Map<String, String> params, byte[] body, String contentType, boolean gzip, ArrayResponseCallback callback) {
        requestArray("POST", path, headers, params, body, contentType, gzip, callback);
    }

    protected void put(String path, Map<String, String> headers, Map<String, String> params, byte[] body, boolean gzip, ObjectResponseCallback callback) {
        requestObject("PUT", path, headers, params, body, "application/json", gzip, callback);
    }

    protected void put(String path, Map<String, String> headers, Map<String, String> params, byte[] body, boolean gzip, ArrayResponseCallback callback) {
        requestArray("PUT", path, headers, params, body, "application/json", gzip, callback);
    }

    protected void patch(String path, Map<String, String> headers, Map<String, String> params, byte[] body, boolean gzip, ObjectResponseCallback callback) {
        requestObject("PATCH", path, headers, params, body, "application/json-patch+json", gzip, callback);
    }

    private void requestObject(String method, String path, Map<String, String> headers, Map<String, String> params, byte[] body, String contentType, boolean gzip, final ObjectResponseCallback callback) {
        HttpRequestExecutor.execute(method, scheme, host, path, headers, params, contentType, body, new HttpRequestExecutor.Callback() {
            @Override
            public void onResponse(int statusCode, Map<String, List<String>> headers, String body) {
                NPFError error = null;
                JSONObject json = null;
                // Only 200 through 299 count as success; for example, 204 goes down this branch,
                // while 304 or 404 goes to the error branch.
                if (statusCode >= 200 && statusCode < 300) {
                    // An empty or null success body is not treated as a parse failure, so the
                    // callback then gets null json and null error.
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            json = new JSONObject(body);
                        } catch (JSONException e) {
                            // Malformed JSON in a 2xx reply yields an error built from the
                            // exception, and json stays null.
                            error = errorFactory.fromException(e);
                        }
                    }
                } else {
                    // On a non-2xx status the raw body goes to the error factory unparsed; for
                    // example, a 404 gives fromResponse(404, body).
                    error = errorFactory.fromResponse(statusCode, body);
                }
                callback.onResponse(json, error);
            }
        }, gzip);
    }

    /**
     * Works the same way as requestObject but parses a JSONArray, so a 2xx body holding a JSON
     * object fails parsing and comes back as an error.
     */
    private void requestArray(String method, String path, Map<String, String> headers, Map<String, String> params, byte[] body, String contentType, boolean gzip, final ArrayResponseCallback callback) {
        HttpRequestExecutor.execute(method, scheme, host, path, headers, params, contentType, body, new HttpRequestExecutor.Callback() {
            @Override
            public void onResponse(int statusCode, Map<String, List<String>> headers, String body) {
                NPFError error = null;
                JSONArray json = null;
                if (statusCode >= 200 && statusCode < 300) {
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            json = new JSONArray(body);
                        } catch (JSONException e) {
                            error = errorFactory.fromException(e);
                        }
                    }
                } else {
                    error = errorFactory.fromResponse(statusCode, body);
                }
                callback.onResponse(json, error);
            }
        }, gzip);
    }

    /**
     * These give the uncompressed bytes for request bodies, using the platform default charset,
     * unlike compressJsonArray, which also gzips.
     */
    protected byte[] toBytes(@NonNull JSONObject json) {
        return json.toString().getBytes();
    }

    protected byte[] toBytes(@NonNull JSONArray json) {
        return json.toString().getBytes();
    }
}
