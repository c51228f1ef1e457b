/*
 * Holds the result that HttpTask fills in for one request. A null errorMessage marks success.
 * responseCode starts at 200 and is replaced only once a status is read, so a failure before that
 * point still reports 200.
 */
package jp.co.zenvanex.http;

public class HttpResponse
{
    private byte[] body = null;
    private String errorMessage = null;
    private int responseCode = 200;

    public HttpResponse()
    {

    }

    public int getResponseCode()
    {
        return responseCode;
    }

    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    public byte[] getBody()
    {
        return body;
    }

    public void setResponseCode(int code)
    {
        this.responseCode = code;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public void setBody(byte[] body)
    {
        this.body = body;
    }
}
