/*
 * Describes one API request as a header, URL and body that subclasses supply, and starts an
 * ApiTask that sends it on the shared AsyncTask thread pool, with the request itself as the task
 * parameter. The task reports back through the three listener methods. Success and error do
 * nothing here, and fatal failures are logged. toString renders the request as indented JSON for
 * logging.
 */
package jp.zenvanex.omotenashi.core.http;

import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import jp.zenvanex.omotenashi.core.OmoteLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing API Server requests.
 */
abstract public class AbstractApiRequest implements ApiTaskResponseListener {

    @MainThread
    public void doSend(@NonNull ApiTask task, boolean waitForSending) {
        try {
            if (waitForSending) {
                // get() blocks the calling main thread until the task finishes, and an
                // interruption or task failure is only logged, never rethrown.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this).get();
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
            }
        } catch (InterruptedException | ExecutionException e) {
            OmoteLog.printStackTrace(e);
        }
    }

    @NonNull
    abstract public ApiRequestHeader getHeader();

    @NonNull
    abstract public ApiRequestUrl getUrl();

    @NonNull
    abstract public ApiRequestBody getBody();

    @Override
    public void onRequestSuccess(@NonNull String responseStr) {
    }

    @Override
    public void onRequestError(@NonNull String errorStr) {
    }

    @Override
    public void onRequestFatal(@NonNull Exception e) {
        String str = e.getMessage();
        // Some exceptions carry a null message, so the exception's own string form is logged
        // instead.
        OmoteLog.e(str == null ? e.toString() : str);
    }

    @Override
    public String toString() {
        try {
            JSONObject jsonHeader = new JSONObject();
            for (Map.Entry<String, String> entry : getHeader().getParams().entrySet()) {
                jsonHeader.put(entry.getKey(), entry.getValue());
            }
            JSONObject json = new JSONObject();
            json.put("URL", getUrl().getUri().toString());
            json.put("Header", jsonHeader);
            json.put("Body", getBody().getJSONObject());
            return json.toString(4);
        } catch (JSONException e) {
            // If building the JSON fails, a fixed placeholder is returned rather than throwing out
            // of toString.
            return "[Invalid API Request]";
        }
    }
}
