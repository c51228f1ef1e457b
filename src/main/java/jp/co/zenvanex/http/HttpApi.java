/*
 * Gives instance entry points for HTTP requests. Each method builds a fresh HttpClient and
 * forwards every argument unchanged, so results arrive through the given ResponseCallback rather
 * than as return values. initialize must be called once with a Context before any request, because
 * it stores that context for the tasks and, below Android N, sets up TrustKit.
 */
package jp.co.zenvanex.http;

import android.content.Context;

public class HttpApi
{
    public static void initialize(Context context)
    {
        HttpClient.initialize(context);
    }

    public void get(String url, ResponseCallback responseCallback)
    {
        // A new client per call means no state is carried from one request to the next.
        HttpClient client = new HttpClient();
        client.get(url, responseCallback);
    }


    public void post(String url, byte[] post, String[] header_keys, String[] header_values, ResponseCallback responseCallback)
    {
        HttpClient client = new HttpClient();
        client.post(url, post, header_keys, header_values, responseCallback);
    }

    public void download(String url, String path, String[] header_keys, String[] header_values, ResponseCallback responseCallback)
    {
        HttpClient client = new HttpClient();
        client.download(url, path, header_keys, header_values, responseCallback);
    }

    public void getWithHeaders(String url, String[] header_keys, String[] header_values, ResponseCallback responseCallback)
    {
        HttpClient client = new HttpClient();
        client.getWithHeaders(url, header_keys, header_values, responseCallback);
    }
}
