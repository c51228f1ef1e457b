package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.EnumSet;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiResponse;
import jp.zenvanex.omotenashi.http.ApiTaskResponseListener;
import jp.zenvanex.omotenashi.http.ReadTimeout;

/**
 * Task that can delay sending until a conversion has stored an AppViewerId.
 */
public class OmotenashiApiWaitTask extends OmotenashiApiTask {
    
    public enum WaitTarget {
        CONVERSION,
        NONE
    }
    
    private static final long IDS_TIMEOUT_TIME_MSEC = 30 * 1000;
    private static final long INTERVAL_TIME_MSEC = 50;
    
    @NonNull
    private final EnumSet<WaitTarget> mWaitTarget;
    
    public OmotenashiApiWaitTask(
			@NonNull ApiTaskResponseListener listener,
			@NonNull EnumSet<WaitTarget> waitTarget,
			boolean doRetry,
			@NonNull ReadTimeout timeout) {
        super(listener, doRetry, timeout);
		
		mWaitTarget = waitTarget;
    }
    
    @Override
    protected ApiResponse doInBackground(AbstractApiRequest... requests) {
    
		// If the wait times out or is interrupted, the error response is returned and the request
		// is never sent.
		if (mWaitTarget.contains(WaitTarget.CONVERSION)) {
			ApiResponse response = waitForIds();
			if (response != null) {
				return response;
			}
		}
		return super.doInBackground(requests);
    }
    
    /**
     * @return an error response if AppViewerId was not set within the timeout or the wait was
     *         interrupted, otherwise null
     */
    @Nullable
    private ApiResponse waitForIds() {
		OmoteLog.i("Waiting for AppViewerId... #%s", getTaskId());
		
		long totalWaitTimeMsec = 0;
		// This polls every 50 ms for up to 30 s, about 600 checks. The counter adds up nominal
		// sleep time, not real elapsed time.
		while (AppViewerIdPreference.safeGet().isEmpty()) {
			if (totalWaitTimeMsec >= IDS_TIMEOUT_TIME_MSEC) {
				return ApiResponse.createOnException(new IOException(
						"Omotenashi API Request has been cancelled. (AppViewerId should not be " +
								"empty."));
			}
			
			try {
				Thread.sleep(INTERVAL_TIME_MSEC);
			} catch (InterruptedException e) {
				OmoteLog.w("An error occurred while waiting AppViewerId: %s",
						e.getLocalizedMessage());
				// Interrupted by a cancel: the wait ends with that error.
				return ApiResponse.createOnException(e);
			}
			
			totalWaitTimeMsec += INTERVAL_TIME_MSEC;
		}
		
		return null;
    }
}
