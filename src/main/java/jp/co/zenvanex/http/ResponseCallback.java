/*
 * Receives a finished HttpResponse: onSuccess when errorMessage is null, otherwise onFailure.
 */
package jp.co.zenvanex.http;

public interface ResponseCallback
{
    void onSuccess(HttpResponse response);

    void onFailure(HttpResponse response);
}
