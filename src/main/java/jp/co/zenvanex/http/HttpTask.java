/*
 * Performs one HTTP request on an AsyncTask worker thread and turns every outcome into an
 * HttpResponse instead of throwing. doInBackground casts its arguments and hands the first
 * HttpRequest to doRequest. doRequest opens the connection, applies headers, writes any POST body,
 * then either reads a 200 reply into memory or streams it to a file. Any exception, a non-200
 * status included, becomes the response's errorMessage, which HttpClient's onPostExecute override
 * uses to choose between success and failure.
 */
package jp.co.zenvanex.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.datatheorem.android.trustkit.TrustKit;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

public class HttpTask extends AsyncTask
{
    private Context context = null;

    public HttpTask(Context context)
    {
        this.context = context;
    }

    /**
     * Both streams are closed, also when a read or write throws.
     */
    private void saveStreamToFile(String path, InputStream io) throws IOException
    {
        FileOutputStream fos = null;
        byte[] buffer = new byte[4096];
        int readSize = 0;
        fos = new FileOutputStream(path);
        try
        {
            // read returns -1 at end of stream, and only readSize bytes are written because a read
            // can fill just part of the buffer.
            while ((readSize = io.read(buffer)) != -1)
            {
                fos.write(buffer, 0, readSize);
            }
        }
        finally
        {
            fos.close();
            io.close();
        }
    }

    private void applyHeaders(HttpURLConnection conn, Map<String, String> headers)
    {
        // A null or empty map adds no headers. setRequestProperty replaces any value already set
        // for the same key.
        if (null != headers)
        {
            if (!headers.isEmpty())
            {
                for (String key : headers.keySet())
                {
                    String value = headers.get(key);
                    conn.setRequestProperty(key, value);
                }
            }
        }
    }

    private void writeRequestBody(URLConnection conn, byte[] postBytes) throws IOException
    {
        if (null != postBytes)
        {
            // setDoOutput must come before getOutputStream, since HttpURLConnection refuses an
            // output stream otherwise. A null body skips this step, and the request is sent
            // without a body.
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(postBytes);
            // Closing the stream completes the body before getResponseCode sends the request.
            out.close();
        }
    }

    private byte[] readStreamToBytes(InputStream io) throws IOException
    {
        int readSize = 0;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((readSize = io.read(buffer)) != -1)
        {
            if (readSize > 0)
            {
                baos.write(buffer, 0, readSize);
            }
        }
        // The stream is left open here; the caller closes it after the read.
        return baos.toByteArray();
    }

    protected HttpResponse doRequest(HttpRequest... requests)
    {
        // Created before the try so that every path, the failing ones included, returns the same
        // object.
        HttpResponse response = new HttpResponse();
        try
        {
            // Only the first request is used; any further ones are ignored.
            HttpRequest request = requests[0];
            URL url = new URL(request.getUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Below Android N the socket factory comes from TrustKit
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                // The URL prefix decides the HttpsURLConnection cast. The factory comes from
                // TrustKit, so HttpClient.initialize must already have run on these versions.
                if (request.getUrl().startsWith("https"))
                {
                    SSLSocketFactory factory = TrustKit.getInstance().getSSLSocketFactory(url.getHost());
                    ((HttpsURLConnection) conn).setSSLSocketFactory(factory);
                }
            }

            applyHeaders(conn, request.getHeaders());

            // Without this branch the connection keeps HttpURLConnection's default method, GET.
            if (request.isPost())
            {
                conn.setRequestMethod("POST");
                writeRequestBody(conn, request.getBody());
            }

            // getResponseCode sends the request and blocks until the status arrives, which is why
            // it runs on the worker thread.
            int code = conn.getResponseCode();
            response.setResponseCode(code);
            // Only exactly 200 counts as success. A 204, for example, leaves responseCode 204 and
            // sets errorMessage to "HttpStatus_Exception: 204".
            if (HttpURLConnection.HTTP_OK == code)
            {
                InputStream io = null;
                String contentEncoding = conn.getContentEncoding();
                // contains() also matches a header that lists gzip among other encodings.
                boolean gzip = contentEncoding != null && contentEncoding
                        .contains("gzip");
                if (gzip)
                {
                    io = new GZIPInputStream(conn.getInputStream());
                }
                else
                {
                    io = conn.getInputStream();
                }

                if (request.isSaveToFile())
                {
                    // The file receives the decompressed bytes, and saveStreamToFile closes the
                    // stream itself.
                    saveStreamToFile(request.getFilePath(), io);
                }
                else
                {
                    response.setBody(readStreamToBytes(io));
                    io.close();
                }
            }
            else
            {
                conn.disconnect();
                // Throwing sends the non-200 case through the same catch that sets errorMessage.
                throw new IOException("HttpStatus_Exception: " + code);
            }
        }
        catch (SSLException e)
        {
            response.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        catch (Exception e)
        {
            // An exception whose message is null gives its toString, so errorMessage is never null
            // on failure and the caller does not see it as a success.
            response.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        // When the failure happened before a status was read, responseCode is still the default
        // 200, so only errorMessage marks the failure.
        return response;
    }

    @Override
    protected Object doInBackground(Object[] requests)
    {
        // The cast succeeds because HttpClient passes an HttpRequest[] directly as the varargs
        // array to executeOnExecutor.
        return this.doRequest((HttpRequest[]) requests);
    }

}
