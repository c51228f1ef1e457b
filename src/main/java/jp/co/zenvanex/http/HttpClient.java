/*
 * Turns a URL plus parallel header arrays into an HttpRequest, runs it on a new HttpTask through
 * AsyncTask's thread pool, and routes the result to a ResponseCallback. The static context and,
 * below Android N, the TrustKit setup both come from initialize, which has to run before any
 * request. A finished task calls the callback on the main thread: onSuccess when errorMessage is
 * null, onFailure otherwise.
 */
package jp.co.zenvanex.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.datatheorem.android.trustkit.TrustKit;

import java.util.HashMap;
import java.util.Map;

public class HttpClient
{
    /**
     * Shared by all instances; it is set only by initialize and is handed to every HttpTask that
     * createTask builds.
     */
    static Context context;

    /**
     * A new task is built per request because an AsyncTask can be executed only once.
     */
    private HttpTask createTask(ResponseCallback responseCallback)
    {
        HttpTask task = new HttpTask(HttpClient.context)
        {
            @Override
            protected void onPostExecute(Object result)
            {
                // The cast holds because doInBackground returns the HttpResponse built by
                // doRequest.
                HttpResponse response = (HttpResponse) result;
                handleResult(response);
            }

            protected void handleResult(HttpResponse response)
            {
                super.onPostExecute(response);
                // With a null callback the task still runs, but its result is dropped.
                if (responseCallback != null)
                {
                    if (response.getErrorMessage() == null)
                    {
                        responseCallback.onSuccess(response);
                    }
                    else
                    {
                        responseCallback.onFailure(response);
                    }
                }
            }
        };
        return task;
    }

    public static void initialize(Context context)
    {
        HttpClient.context = context;
        // From Android N the platform applies the network security configuration itself; below it,
        // TrustKit reads that configuration and later supplies per-host socket factories to
        // HttpTask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            TrustKit.initializeWithNetworkSecurityConfiguration(context);
        }
    }

    public void download(String url, String path, String[] header_keys, String[] header_values, ResponseCallback callback)
    {
        Map<String, String> headers = new HashMap<String, String>();

        // Headers are sent only when both arrays are non-null and of equal length; otherwise the
        // map stays empty and the request carries no custom headers. A repeated key keeps its last
        // value: keys {"A","A"} with values {"1","2"} send A: 2.
        if (header_keys != null && header_values != null)
        {
            if (header_keys.length == header_values.length)
            {
                for (int i = 0; i < header_keys.length; i++)
                {
                    headers.put(header_keys[i], header_values[i]);
                }
            }
        }

        HttpTask task = this.createTask(callback);
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        // The reply is streamed to path, so on success the response body stays null.
        request.setSaveToFile(true);
        request.setFilePath(path);
        request.setHeaders(headers);
        // THREAD_POOL_EXECUTOR lets requests run in parallel instead of one after another on
        // AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpRequest[]{request});
    }

    public void get(String url, ResponseCallback callback)
    {
        // Passing null arrays yields an empty header map, so a plain GET is sent.
        this.getWithHeaders(url, null, null, callback);
    }

    public void post(String url, byte[] post_body, String[] header_keys, String[] header_values, ResponseCallback callback)
    {
        Map<String, String> headers = new HashMap<String, String>();

        if (header_keys != null && header_values != null)
        {
            if (header_keys.length == header_values.length)
            {
                for (int i = 0; i < header_keys.length; i++)
                {
                    headers.put(header_keys[i], header_values[i]);
                }
            }
        }

        HttpTask task = this.createTask(callback);
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        // A null post_body still sends a POST, but writeRequestBody then writes nothing.
        request.setPost(true);
        request.setBody(post_body);
        request.setHeaders(headers);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpRequest[]{request});
    }

    public void getWithHeaders(String url, String[] header_keys, String[] header_values, ResponseCallback callback)
    {
        Map<String, String> headers = new HashMap<String, String>();
        
        if (header_keys != null && header_values != null)
        {
            if (header_keys.length == header_values.length)
            {
                for (int i = 0; i < header_keys.length; i++)
                {
                    headers.put(header_keys[i], header_values[i]);
                }
            }
        }
        // setPost is never called here, so HttpTask leaves the connection on its default GET.
        HttpTask task = this.createTask(callback);
        HttpRequest request = new HttpRequest();
        request.setUrl(url);
        request.setHeaders(headers);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpRequest[]{request});
    }
}
