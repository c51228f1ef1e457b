/*
 * Reports a download's outcome: success, or failure with an ErrorType ordinal.
 */
package jp.co.zenvanex.okhttplibrary;

public interface OkHttpCallback
{
	void onResponse(String url, String responseMsg);

	void onFailure(String url, int errorType, String errorMsg);
}
