package jp.zenvanex.omotenashi.core.http;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * HTTP request body of API communication
 */
public interface ApiRequestBody {

    /**
     * Structured form, used for logging and the debug callback.
     */
    @NonNull
    JSONObject getJSONObject();

    @NonNull
    String getEncodedString();

    /**
     * Raw bytes written as the POST body.
     */
    @NonNull
    byte[] getBytes();

}
