/*
 * Wraps one finished API call: the header and body JSON that were sent, the endpoint name, the raw
 * response text and the status code. The constructor derives a RequestType from the endpoint and,
 * for "MeasurementEvent", from the body's EVENT_ID compared with PushNotificationApi's IDs. It
 * also sets the success flag when the response JSON's Status equals "SUCCESS".
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResponse {

    /** レスポンスステータス確認用キー */
    private static final String STATUS = "Status";
    /** 正常に終了した場合のステータス */
    private static final String SUCCESS = "SUCCESS";


    @NonNull
    private final JSONObject _header;
    @NonNull
    private final JSONObject _body;
    @NonNull
    private final String _endpoint;
    @NonNull
    private final String _response;
    private final int _responseCode;
    private RequestType _requestType;
    private boolean _isSuccess;

    public RequestResponse(@NonNull JSONObject header,
                           @NonNull JSONObject body,
                           @NonNull String endpoint,
                           @NonNull String response,
                           int responseCode) {

        this._header = header;
        this._body = body;
        this._endpoint = endpoint;
        this._response = response;
        this._responseCode = responseCode;

        // A JSONException from any step below is only printed; _isSuccess then stays false, and
        // _requestType stays null if the EVENT_ID lookup was the step that threw.
        try {

            // Example: endpoint "MeasurementEvent" with EVENT_ID "10002" gives
            // DEVICE_TOKEN_RECEIVED, EVENT_ID "42" gives EVENT, and endpoint "Other" gives
            // UNDEFINED.
            switch (endpoint) {
                case SessionApiRequest.ENDPOINT:
                    this._requestType = RequestType.SESSION;
                    break;

                case "MeasurementEvent":
                    // EVENT_ID is read as a string and parsed as a decimal int, so it has to hold
                    // digits such as "10001".
                    switch (Integer.parseInt(body.getString("EVENT_ID"))) {
                        case PushNotificationApi.PUSH_NOTIFICATION_EVENT_ID:
                            this._requestType = RequestType.LAUNCH_FROM_PUSH;
                            break;

                        case PushNotificationApi.SEND_UUID_DEVICE_TOKEN_EVENT_ID:
                            this._requestType = RequestType.DEVICE_TOKEN_RECEIVED;
                            break;

                        case PushNotificationApi.IS_ENABLED_PUSH_EVENT_ID:
                            this._requestType = RequestType.IS_ENABLED_PUSH;
                            break;

                        default:
                            this._requestType = RequestType.EVENT;
                    }
                    break;

                default:
                    this._requestType = RequestType.UNDEFINED;
            }

            // The response text is parsed again here; the comparison is case-sensitive, so a
            // Status of "success" or "ERROR" gives false.
            this._isSuccess = new JSONObject(response).getString(STATUS).equals(SUCCESS);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public JSONObject getHeader() {
        return _header;
    }

    @NonNull
    public JSONObject getBody() {
        return _body;
    }

    @NonNull
    public String getEndpoint() {
        return _endpoint;
    }

    @NonNull
    public String getResponse() {
        return _response;
    }

    public int getResponseCode() {
        return _responseCode;
    }

    @NonNull
    public RequestType getRequestType() {
        return _requestType;
    }

    public boolean getIsSuceess() { return _isSuccess; }

    public enum RequestType {
        SESSION,
        LAUNCH_FROM_PUSH,
        DEVICE_TOKEN_RECEIVED,
        IS_ENABLED_PUSH,
        EVENT,
        UNDEFINED,
    }
}
