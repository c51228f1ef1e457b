/*
 * Wraps one OkHttpClient with equal connect and read timeouts in seconds, and starts file
 * downloads through it. Each download builds a GET request that tells caches not to store the
 * response and adds the given headers pairwise. It then hands a new call to a fresh OkHttpRequest,
 * so retry counts never mix between downloads. Cancel stops every queued and running call of the
 * client.
 */
package jp.co.zenvanex.okhttplibrary;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpWrapper
{
	/**
	 * Failure callbacks receive these as ordinals, so reordering the constants changes the numbers
	 * callers see.
	 */
	public enum ErrorType
	{
		None,
		Http,		//httpエラー
		Timeout,	//タイムアウトエラー
		Network, 	//ネットワークエラー(ネットワーク接続されていない)
		System,		//その他のエラー(ファイルの書き込みエラー等)
		DiskFull,	//ディスクフル
		HashCheck,	//ファイルのハッシュチェックエラー
	}
	OkHttpClient okHttpClient;
	/**
	 * Defaults to 10 seconds unless the int constructor sets it; it is read only when the client
	 * is built.
	 */
	private int timeout = 10; //connect/readのtimeout

	public OkHttpWrapper()
	{
		InitOkHttpClient();
	}

	public OkHttpWrapper(int timeout)
	{
		this.timeout = timeout;
		InitOkHttpClient();
	}

	private void InitOkHttpClient()
	{
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(timeout, TimeUnit.SECONDS);
		builder.readTimeout(timeout, TimeUnit.SECONDS);
		okHttpClient = builder.build();
	}

	/**
	 * Both limits are set on the client's dispatcher, which holds further async calls in its queue
	 * until a slot frees.
	 */
	public void setMaxRequestsPerHost(int maxRequestsPerHost)
	{
		okHttpClient.dispatcher().setMaxRequestsPerHost(maxRequestsPerHost);
	}

	public void setMaxRequests(int maxRequests)
	{
		okHttpClient.dispatcher().setMaxRequests(maxRequests);
	}

	//ファイルダウンロード
	//headerNames[i]とheaderValues[i]の組をヘッダーとして付ける
	public void download(String url, String filename, String[]headerNames, String[]headerValues, boolean is_hash_check, int retry, OkHttpCallback callback)
	{
		Request.Builder builder = new Request.Builder();
		builder.cacheControl(new CacheControl.Builder().noStore().build());
		builder.url(url);
		if(headerNames != null && headerValues != null)
		{ //ヘッダーを追加したい場合
			// Pairs are taken by index over headerNames, so headerValues needs at least as many
			// entries; addHeader keeps repeated names instead of replacing them.
			for (int j = 0; j < headerNames.length; j++)
			{
				builder.addHeader(headerNames[j], headerValues[j]);
			}
		}
		Request request = builder.build();
		Call call = okHttpClient.newCall(request);
		OkHttpRequest okhttp_request = new OkHttpRequest();
		okhttp_request.download(call, filename, is_hash_check, retry, callback);
	}

	//キャンセル
	public void Cancel()
	{
		for (Call call : okHttpClient.dispatcher().queuedCalls())
			call.cancel();
		for (Call call : okHttpClient.dispatcher().runningCalls())
			call.cancel();
	}
}
