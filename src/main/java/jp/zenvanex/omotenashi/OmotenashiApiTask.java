/*
 * Extends ApiTask with retry handling. On a timeout, if retrying is on and the request's header
 * retry count is below the limit, the request is encoded into the shared RetryQueue.
 * sendRetryRequest drains that queue on its own background thread. A pass sends at most five
 * queued requests and ends early when the queue is empty, on the first timeout, which re-queues
 * that request, or on any other IO error.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiTask;
import jp.zenvanex.omotenashi.http.ApiTaskResponseListener;
import jp.zenvanex.omotenashi.http.ReadTimeout;

class OmotenashiApiTask extends ApiTask {
	
	/**
	 * Serves as two limits: the number of loop turns per drain pass, and the retry count at or
	 * above which a timed-out request is dropped.
	 */
	private static final int MAX_RETRY_COUNT_FOR_QUEUE = 5;
	
	private final boolean mDoRetry;
	
	public OmotenashiApiTask(
			@NonNull ApiTaskResponseListener listener,
			boolean doRetry,
			@NonNull ReadTimeout timeout) {
		super(listener, timeout);
		
		mDoRetry = doRetry;
	}
	
	@Override
	protected void handleTimeoutException(@NonNull AbstractApiRequest httpRequest) {
		OmoteLog.w("API問い合わせがタイムアウトしました。");
		
		// With retrying off, a timed-out request is only logged and not kept.
		if (mDoRetry) {
			prepareForRetry(httpRequest);
		} else {
			OmoteLog.w("リトライフラグがOFFなのでリトライしません。");
		}
	}
	
	@Override
	protected void sendRetryRequest() {
		// Each retry pass gets its own single-thread executor, shut down once the pass has run.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				RetryQueue queue = RetryQueue.getInstance();
				
				retry_loop:
				for (int i = 0; i < MAX_RETRY_COUNT_FOR_QUEUE; i++) {
					// Skipped items still use up a turn, so a pass touches at most five entries
					// even when some fail to dequeue or restore.
					if (queue.count() == 0) {
						break;
					}
					
					RetryData data = queue.dequeue();
					if (data == null) {
						OmoteLog.w("Failed to dequeue data for retry.");
						continue;
					}
					
					AbstractApiRequest request = data.restoreHttpRequest();
					if (request == null) {
						OmoteLog.w("Failed to restore request #%d for retry.", data.getId());
						continue;
					}
					
					OmoteLog.d("Request(Retry: #%d)#%s %s", data.getId(), getTaskId(), request
							.toString());
					
					try {
						//noinspection ConstantConditions
						sendRequest(request);
					} catch (SocketTimeoutException e) {
						OmoteLog.w("Timeout. (Retry:#%d, Task:#%s) %s", data.getId(), getTaskId(),
								e.getMessage());
						
						// Ending the pass here leaves any remaining queued items for a later call.
						prepareForRetry(request);
						break retry_loop;
						
					} catch (IOException e) {
						// Other IO errors drop this request, since it was already dequeued and is
						// not re-queued; the pass ends.
						OmoteLog.printStackTrace(e);
						break retry_loop;
					}
				}
			}
		});
		// shutdown lets the submitted runnable finish and then lets the executor's thread end; it
		// does not wait for the pass.
		executor.shutdown();
	}
	
	private void prepareForRetry(@NonNull AbstractApiRequest httpRequest) {
		//noinspection ConstantConditions
		if (httpRequest.getHeader().getRetryCount() < MAX_RETRY_COUNT_FOR_QUEUE) {
			
			RetryQueue queue = RetryQueue.getInstance();
			queue.enqueue(RetryData.encodeRequest(httpRequest));
			
		} else {
			OmoteLog.w("リトライ上限に達したのでこのリクエストは破棄します。");
			OmoteLog.w(httpRequest.toString());
		}
	}
}
