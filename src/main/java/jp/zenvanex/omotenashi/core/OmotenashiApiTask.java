/*
 * Extends the HTTP task with a retry path. When a request times out and retries are enabled, it is
 * encoded into the shared RetryQueue, and sendRetryRequest later drains that queue on a background
 * thread, resending up to five entries per call. The retry count travels in each request's header
 * and grows by one each time an entry is restored, and prepareForRetry stops queueing once it
 * reaches five.
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.zenvanex.omotenashi.core.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.core.http.ApiTask;
import jp.zenvanex.omotenashi.core.http.ApiTaskResponseListener;
import jp.zenvanex.omotenashi.core.http.ReadTimeout;

class OmotenashiApiTask extends ApiTask {
    /**
     * Set once in the constructor; when false, timed-out requests are logged and dropped.
     */
    private final boolean mDoRetry;


    public OmotenashiApiTask(@NonNull ApiTaskResponseListener listener, boolean doRetry, @NonNull ReadTimeout timeout) {
        super(listener, timeout);
        mDoRetry = doRetry;
    }

    @Override
    protected void handleTimeoutException(@NonNull AbstractApiRequest timeoutedRequest) {
        OmoteLog.w("API問い合わせがタイムアウトしました。");
        if (mDoRetry) {
            prepareForRetry(timeoutedRequest);
        } else {
            OmoteLog.w("リトライフラグがOFFなのでリトライしません。");
        }
    }

    @Override
    protected void sendRetryRequest() {
        // Each call starts a new single-thread executor, so retries run off the caller's thread,
        // one at a time within this batch. It is shut down once the batch has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            final RetryQueue queue = RetryQueue.getInstance();

            // At most five entries are resent per call; a null dequeue or a failed restore still
            // uses up one of the five passes.
            for (int i = 0; i < 5; i++) {
                if (queue.count() == 0) {
                    break;
                }
                final RetryData retryData = queue.dequeue();
                if (retryData == null) {
                    OmoteLog.w("Failed to dequeue data for retry.");
                    continue;
                }

                final AbstractApiRequest retryRequest = retryData.restoreHttpRequest();
                if (retryRequest == null) {
                    OmoteLog.w("Failed to restore request #%d for retry.", retryData.getId());
                    continue;
                }

                OmoteLog.d("Request(Retry: #%d)#%s %s", retryData.getId(), getTaskId(), retryRequest.toString());

                try {
                    sendRequest(retryRequest);
                } catch (SocketTimeoutException e) {
                    OmoteLog.w("Timeout. (Retry:#%d, Task:#%s) %s", retryData.getId(), getTaskId(), e.getMessage());
                    // The timed-out retry goes back to the queue and the batch ends, so any
                    // remaining entries wait for a later call.
                    prepareForRetry(retryRequest);
                    break;
                } catch (IOException e) {
                    OmoteLog.printStackTrace(e);
                    // Any other I/O error drops this entry without re-queueing it and ends the
                    // batch.
                    break;
                }
            }
        });
        executor.shutdown();
    }

    private void prepareForRetry(@NonNull AbstractApiRequest req) {
        // Trace: the first send has count 0 and is queued; restoring adds one, so retries go out
        // with counts 1 to 5; a timeout at count 5 fails the < 5 test and the request is
        // discarded, giving at most five retries.
        int tryCount = req.getHeader().getRetryCount();
        if (tryCount < 5) {
            RetryData data = RetryData.encodeRequest(req);
            RetryQueue.getInstance().enqueue(data);
        } else {
            OmoteLog.w("リトライ上限に達したのでこのリクエストは破棄します。");
            OmoteLog.w(req.toString());
        }
    }
}
