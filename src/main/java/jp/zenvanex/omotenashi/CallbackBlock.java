package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

/**
 * It calls after Omotenashi SDK registering the result of sending data to our server.
 */
public interface CallbackBlock {
    /**
     * It calls after Omotenashi SDK registering the result of sending data to our server.
     * @param respose data wrapped RequestResponse.
     */
    void onRequestResult(@NonNull RequestResponse respose);
}
