package jp.zenvanex.omotenashi.core.http;

import android.support.annotation.NonNull;

/**
 * Interface for sending API request response.
 */
public interface ApiTaskResponseListener {

    /**
     * Receives the body of a response with a success status.
     */
    void onRequestSuccess(@NonNull String body);

    /**
     * Receives the error-stream body; the status code is not passed.
     */
    void onRequestError(@NonNull String body);

    void onRequestFatal(@NonNull Exception e);
}
