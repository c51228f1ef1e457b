/*
 * Describes one request: HttpClient fills it in and HttpTask reads it on its worker thread. The
 * defaults describe a GET with no extra headers whose reply is kept in memory: post is false,
 * saveToFile is false and headers is null. filePath is read only when saveToFile is true, and body
 * only when post is true. The setters store arrays and maps as given.
 */
package jp.co.zenvanex.http;

import java.util.Map;

public class HttpRequest
{
    private String url = null;
    private String filePath = null;
    private boolean saveToFile = false;
    private boolean post = false;
    private byte[] body = null;
    private Map<String, String> headers = null;

    public HttpRequest()
    {

    }

    public String getUrl()
    {
        return this.url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setHeaders(Map<String, String> headers)
    {
        this.headers = headers;
    }

    public void setSaveToFile(boolean save)
    {
        this.saveToFile = save;
    }

    public void setBody(byte[] body)
    {
        this.body = body;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public void setPost(boolean post)
    {
        this.post = post;
    }

    public boolean isSaveToFile()
    {
        return saveToFile;
    }

    public boolean isPost()
    {
        return post;
    }

    public byte[] getBody()
    {
        return body;
    }

    public Map<String, String> getHeaders()
    {
        return headers;
    }
}
