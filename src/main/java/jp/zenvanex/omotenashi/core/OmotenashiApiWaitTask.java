/*
 * Holds back a task's requests until an AppViewerId is stored, when the task is built with the
 * CONVERSION wait target. The background step polls the Preference every 50 ms for up to 30
 * seconds, and if no ID appears it returns an error response instead of calling the parent task,
 * which does the sending and the timeout retries.
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.EnumSet;

import jp.zenvanex.omotenashi.core.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.core.http.ApiResponse;
import jp.zenvanex.omotenashi.core.http.ApiTaskResponseListener;
import jp.zenvanex.omotenashi.core.http.ReadTimeout;

/**
 * インストール後初回セッションをAppViewerId発行待ちに回すためにOmotenashiApiTaskを拡張したクラス
 */
public class OmotenashiApiWaitTask extends OmotenashiApiTask {
    /**
     * Upper bound on the wait: 30000 / 50 allows at most 600 sleeps before giving up.
     */
    private static final long IDS_TIMEOUT_TIME_MSEC = 30 * 1000;
    private static final long INTERVAL_TIME_MSEC = 50;

    /**
     * Only CONVERSION causes a wait; NONE or an empty set lets the request go out at once.
     */
    public enum WaitTarget {
        CONVERSION, NONE
    }

    @NonNull
    private final EnumSet<WaitTarget> mWaitTarget;

    public OmotenashiApiWaitTask(@NonNull ApiTaskResponseListener listener, @NonNull EnumSet<WaitTarget> waitTarget, boolean doRetry, @NonNull ReadTimeout timeout) {
        super(listener, doRetry, timeout);
        mWaitTarget = waitTarget;
    }

    @Override
    protected ApiResponse doInBackground(AbstractApiRequest... requests) {
        if (mWaitTarget.contains(WaitTarget.CONVERSION)) {
            final ApiResponse response = waitForIds();
            // A non-null response means the wait timed out or was interrupted. That error is
            // returned instead of sending a request without the ID.
            if (response != null) {
                return response; // タイムアウトしている場合を想定
            }
        }
        return super.doInBackground(requests);
    }

    @Nullable
    private ApiResponse waitForIds() {
        OmoteLog.i("Waiting for AppViewerId... #%s", getTaskId());
        long msecWait = 0;

        // The ID is re-read from SharedPreferences on every pass, so one written by another thread
        // ends the loop at the next check.
        while (Component.getInstance().getPreference().getAppViewerId().isEmpty()) {
            // Checked before each sleep and counting only sleep time, so the wait gives up on the
            // pass after 600 intervals.
            if (msecWait >= IDS_TIMEOUT_TIME_MSEC) {
                return ApiResponse.createOnException(new IOException("Omotenashi API Request has been cancelled. (AppViewerId should not be empty."));
            }
            try {
                Thread.sleep(INTERVAL_TIME_MSEC);
            } catch (InterruptedException e) {
                OmoteLog.w("An error occurred while waiting AppViewerId: %s", e.getLocalizedMessage());
                // Interrupted by a cancel: the wait ends with that error.
                return ApiResponse.createOnException(e);
            }
            msecWait += INTERVAL_TIME_MSEC;
        }

        // Null tells doInBackground that the ID is present and the request may go out.
        return null;
    }
}
