/*
 * Sends each request as an HTTP POST on a background thread and hands the result to a listener on
 * the main thread. doInBackground logs the request and calls sendRequest, then lets the subclass
 * send retries once any response has arrived. A read timeout first goes to the subclass's timeout
 * hook, and every I/O failure becomes a FATAL response. sendRequest writes the body, reads the
 * success or error stream into an ApiResponse and reports each exchange to an optional debug
 * callback block. onPostExecute then maps the status to onRequestSuccess, onRequestError or
 * onRequestFatal.
 */
package jp.zenvanex.omotenashi.core.http;

import android.os.AsyncTask;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import jp.zenvanex.omotenashi.core.CallbackBlock;
import jp.zenvanex.omotenashi.core.Component;
import jp.zenvanex.omotenashi.core.OmoteLog;
import jp.zenvanex.omotenashi.core.RequestResponse;

import org.json.JSONObject;

/**
 * Asynchronously sends an API request to the server and passes the result to the callback.
 */
abstract public class ApiTask extends AsyncTask<AbstractApiRequest, Void, ApiResponse> {

    /**
     * A random UUID that pairs the request and response log lines of one task.
     */
    @NonNull
    final private String mTaskId;

    @NonNull
    final private ApiTaskResponseListener mResponseListener;

    @NonNull
    final private ReadTimeout mReadTimeout;

    private static final String HTTP_METHOD_POST = "POST";

    /**
     * Static, so a change through setDebugTimeoutMsec sets the connect timeout for every request
     * sent afterwards by any task.
     */
    private static int sDebugConnectionTimeoutMsec = 5000;

    public ApiTask(@NonNull ApiTaskResponseListener responseListener,
                   @NonNull ReadTimeout readTimeout) {
        mTaskId = UUID.randomUUID().toString();
        mResponseListener = responseListener;
        mReadTimeout = readTimeout;
    }

    @Override
    protected ApiResponse doInBackground(AbstractApiRequest... params) {
        // Only the first parameter is used; doSend passes exactly one request, itself.
        OmoteLog.d("Request#%s %s", mTaskId, params[0].toString());
        try {
            ApiResponse response = sendRequest(params[0]);
            // Runs whenever sendRequest returned normally, whether with a success or an HTTP error
            // status.
            sendRetryRequest();
            return response;

        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so this catch must come before the general
            // one; a timeout reaches the subclass hook before it becomes FATAL.
            handleTimeoutException(params[0]);

            ApiResponse response = ApiResponse.createOnException(e);
            // A failed exchange never reached sendRequest's own debug callback, so it is reported
            // here with code -1.
            debugCallback(params[0], response.toString(), response.getResponseCode());
            return response;

        } catch (IOException e) {
            ApiResponse response = ApiResponse.createOnException(e);
            debugCallback(params[0], response.toString(), response.getResponseCode());
            return response;
        }
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        OmoteLog.d("Response#%s %s", mTaskId, response.toString());

        switch (response.getStatus()) {
            case SUCCESS:
                // The factories always set the field that matches the status, so these throws only
                // guard against an inconsistent ApiResponse.
                if (response.getBody() == null) {
                    throw new IllegalStateException("Response body is null.");
                }
                mResponseListener.onRequestSuccess(response.getBody());
                break;
            case ERROR:
                if (response.getErrorBody() == null) {
                    throw new IllegalStateException("Response body is null.");
                }
                mResponseListener.onRequestError(response.getErrorBody());
                break;
            case FATAL:
                if (response.getException() == null) {
                    throw new IllegalStateException("Exception is null.");
                }
                mResponseListener.onRequestFatal(response.getException());
                break;
        }
    }

    @NonNull
    protected ApiResponse sendRequest(@NonNull AbstractApiRequest request) throws IOException {
        URL url = new URL(request.getUrl().getUri().toString());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(HTTP_METHOD_POST);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        // The connect timeout comes from the shared static setting and the read timeout from this
        // task's ReadTimeout, so LONG gives 3000 ms.
        connection.setConnectTimeout(sDebugConnectionTimeoutMsec);
        connection.setReadTimeout(mReadTimeout.getTimeoutMsec());

        Map<String, String> headers = request.getHeader().getParams();
        // Request properties must be set before connect(), since HttpURLConnection rejects them
        // once it is connected.
        for (Map.Entry<String, String> e : headers.entrySet()) {
            connection.setRequestProperty(e.getKey(), e.getValue());
        }

        try {
            connection.connect();

            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            // The body bytes are written unchanged and the stream is closed; getResponseCode then
            // waits for the server's status line.
            dos.write(request.getBody().getBytes());
            dos.flush();
            dos.close();

            int responseCode = connection.getResponseCode();

            try {
                // On Android, getInputStream throws FileNotFoundException for status codes of 400
                // and above, which routes those responses to the error branch below.
                ApiResponse response = ApiResponse.createOnSuccess(responseCode, readResponseBody(connection.getInputStream()));
                debugCallback(request, response.toString(), response.getResponseCode());
                return response;

            } catch (FileNotFoundException e) {
                // Error responses keep the real status code and read their body from the error
                // stream, which is null when the server sent no body; that reads as "".
                InputStream errorStream = connection.getErrorStream();
                ApiResponse response = ApiResponse.createOnStatusError(responseCode, errorStream == null ? "" : readResponseBody(errorStream));
                debugCallback(request, response.toString(), response.getResponseCode());
                return response;
            }

        } finally {
            // Runs on every path, including exceptions, so the connection is released before
            // control returns to doInBackground.
            connection.disconnect();
        }
    }

    /**
     * Forwards each exchange to the globally configured callback block, if there is one, with the
     * header map, the request body JSON, the last path segment and the response text.
     */
    private void debugCallback(@NonNull AbstractApiRequest request,
                               @NonNull String responseStr,
                               int responseCode) {
        CallbackBlock callbackBlock = Component.getInstance().getCallbackBlock();
        if (callbackBlock != null) {
            JSONObject header = new JSONObject(request.getHeader().getParams());
            // A split limit of 0 drops trailing empty strings, so the path "/api/send/" still
            // yields "send".
            String[] paths = request.getUrl().getUri().getPath().split("/", 0);
            String pathName = paths[paths.length - 1];
            callbackBlock.onRequestResult(new RequestResponse(
                    header,
                    request.getBody().getJSONObject(),
                    pathName,
                    responseStr,
                    responseCode)
            );
        }
    }

    @NonNull
    private String readResponseBody(@NonNull InputStream stream) throws IOException {
        StringBuilder result = new StringBuilder();
        String str;
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        // readLine strips line terminators and they are not added back, so a body of "a\nb"
        // becomes "ab".
        while ((str = reader.readLine()) != null) {
            result.append(str);
        }
        stream.close();
        return result.toString();
    }

    @NonNull
    protected String getTaskId() {
        return mTaskId;
    }

    /**
     * Subclass hook that runs on the background thread on a socket timeout, before the FATAL
     * response is built.
     */
    abstract protected void handleTimeoutException(@NonNull AbstractApiRequest request);

    abstract protected void sendRetryRequest();

    @IntRange(from = 0)
    public static int getDebugTimeoutMsec() {
        return sDebugConnectionTimeoutMsec;
    }

    public static void setDebugTimeoutMsec(@IntRange(from = 0) int timeoutMsec) {
        ApiTask.sDebugConnectionTimeoutMsec = timeoutMsec;
    }
}
