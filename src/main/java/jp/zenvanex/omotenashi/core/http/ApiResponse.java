/*
 * Holds the outcome of one HTTP exchange and is created only through three factories, each of
 * which fills exactly one of body, error body or exception. getStatus derives SUCCESS, ERROR or
 * FATAL from which field is set, and ApiTask uses that status to choose a listener callback. A
 * connection failure carries a response code of -1 instead of an HTTP status.
 */
package jp.zenvanex.omotenashi.core.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response data from the API Server.
 */
public class ApiResponse {

    public enum Status {
        SUCCESS,
        ERROR,
        FATAL,
    }

    final private int mResponseCode;

    @Nullable
    final private String mBody;

    @Nullable
    final private String mError;

    @Nullable
    final private Exception mException;

    /**
     * Marks a response where no HTTP status exists because the request threw before or during
     * communication.
     */
    private static final int HTTP_STATUS_CODE_CONNECTION_ERROR = -1;

    public static ApiResponse createOnStatusError(int responseCode,
                                                  @NonNull String errorBody) {
        // ApiTask uses this for error-status responses, keeping the real status code (for example
        // 404) together with the body read from the error stream.
        return new ApiResponse(responseCode, null, errorBody, null);
    }

    public static ApiResponse createOnSuccess(int responseCode,
                                              @NonNull String body) {
        return new ApiResponse(responseCode, body, null, null);
    }

    public static ApiResponse createOnException(@NonNull Exception exception) {
        return new ApiResponse(HTTP_STATUS_CODE_CONNECTION_ERROR, null, null, exception);
    }

    private ApiResponse(int responseCode,
                        @Nullable String body,
                        @Nullable String errorBody,
                        @Nullable Exception exception) {
        mResponseCode = responseCode;
        mBody = body;
        mError = errorBody;
        mException = exception;
    }

    /**
     * Get API communication status
     *
     * @return API communication status corresponding to this response
     */
    public Status getStatus() {
        // A response with none of the three fields set would count as SUCCESS, but each factory
        // sets exactly one.
        if (mException != null) {
            return Status.FATAL;
        }
        if (mError != null) {
            return Status.ERROR;
        }
        return Status.SUCCESS;
    }

    /**
     * Get HTTP response code
     *
     * @return HTTP response code
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Get response body
     *
     * @return String of response body
     */
    @Nullable
    public String getBody() {
        return mBody;
    }

    /**
     * Get response error body
     *
     * @return String of error response body
     */
    @Nullable
    public String getErrorBody() {
        return mError;
    }

    /**
     * Get exception generated on communication
     *
     * @return generated exception
     */
    @Nullable
    public Exception getException() {
        return mException;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("Status", getStatus());
            json.put("ResponseCode", mResponseCode);
            // JSONObject.put removes the key when the value is null, so the logged JSON holds only
            // whichever of body, error or exception is set.
            json.put("Body", mBody);
            json.put("Error", mError);
            json.put("Exception", mException);
            return json.toString(4);
        } catch (JSONException e) {
            return "[Invalid Response]";
        }
    }
}
