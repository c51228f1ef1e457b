/*
 * Wraps one finished request with its header, body, endpoint, raw response text and HTTP code, and
 * classifies it in the constructor. The type comes from the endpoint name and, for
 * MeasurementEvent, from the body's EVENT_ID matched against the push event IDs. Success means the
 * response JSON's Status field is exactly SUCCESS. Type and success are set only in the
 * constructor, so the getters return what it settled.
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResponse {
    /**
     * リクエストタイプ
     */
    public enum RequestType {
        SESSION,
        LAUNCH_FROM_PUSH,
        DEVICE_TOKEN_RECEIVED,
        IS_ENABLED_PUSH,
        EVENT,
        /**
         * Used for any endpoint other than Session and MeasurementEvent.
         */
        UNDEFINED
    }


    /**
     * リクエストヘッダー
     */
    @NonNull
    private final JSONObject _header;

    /**
     * リクエストのボディ
     */
    @NonNull
    private final JSONObject _body;

    /**
     * リクエスト先
     */
    @NonNull
    private final String _endpoint;

    /**
     * リクエスト送信結果のレスポンス
     */
    @NonNull
    private final String _response;

    /**
     * リクエスト送信後のレスポンスコード
     */
    private final int _responseCode;

    /**
     * リクエストタイプ
     */
    private RequestType _requestType;

    /**
     * リクエスト結果が成功かどうか
     */
    private boolean _isSuccess;

    /**
     * コンストラクタ内でリクエスト種別/送信結果をチェックする
     *
     * @param header       リクエストヘッダー
     * @param body         リクエストボディ
     * @param endpoint     リクエスト送信先
     * @param response     リクエスト送信結果
     * @param responseCode リクエスト送信後のレスポンスコード
     */
    public RequestResponse(@NonNull JSONObject header, @NonNull JSONObject body,
                           @NonNull String endpoint,
                           @NonNull String response, int responseCode) {
        // Stored before any parsing, so the raw inputs stay available even when classification
        // fails below.
        this._header = header;
        this._body = body;
        this._endpoint = endpoint;
        this._response = response;
        this._responseCode = responseCode;

        final String SUCCESS = "SUCCESS";

        try {
            // A String switch compares with equals, so endpoint names must match exactly in case;
            // for example "session" falls to UNDEFINED.
            switch (endpoint) {
                case "Session":
                    this._requestType = RequestType.SESSION;
                    break;
                case "MeasurementEvent":
                    // EVENT_ID is read as a string and parsed: "10002" gives DEVICE_TOKEN_RECEIVED
                    // and any other number outside the three push IDs gives EVENT. A missing
                    // EVENT_ID throws JSONException, caught below, and the type is left unset. A
                    // non-numeric one throws NumberFormatException, which is not caught here.
                    switch (Integer.parseInt(body.getString("EVENT_ID"))) {
                        // プッシュ通知に関するリクエストタイプ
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
                            break;
                    }
                    break;
                default:
                    this._requestType = RequestType.UNDEFINED;
                    break;
            }

            // リクエスト送信結果
            final String success = new JSONObject(response).getString("Status");

            // Case-sensitive: {"Status":"SUCCESS"} gives true and "Success" gives false. A
            // response that is not JSON or lacks Status throws JSONException and leaves the result
            // false.
            this._isSuccess = success.equals(SUCCESS);
        } catch (JSONException e) {
            // Parse errors are only logged; the object is still built, with whatever type was set
            // before the error and success false.
            OmoteLog.printStackTrace(e);
        }
    }

    /**
     * リクエストヘッダーを取得
     *
     * @return JSONObject リクエストヘッダー
     */
    @NonNull
    public JSONObject getHeader() {
        return this._header;
    }

    /**
     * リクエストボディを取得
     *
     * @return JSONObject リクエストボディ
     */
    @NonNull
    public JSONObject getBody() {
        return this._body;
    }

    /**
     * リクエスト送信先を取得
     *
     * @return String リクエスト送信先
     */
    @NonNull
    public String getEndpoint() {
        return this._endpoint;
    }

    /**
     * リクエストレスポンスを取得
     *
     * @return String リクエスト送信結果
     */
    @NonNull
    public String getResponse() {
        return this._response;
    }

    /**
     * レスポンスコードを取得
     *
     * @return int リクエスト送信後のレスポンスコード
     */
    public int getResponseCode() {
        return this._responseCode;
    }

    /**
     * リクエストタイプを取得
     *
     * @return RequestType リクエストタイプ
     */
    @NonNull
    public RequestType getRequestType() {
        return this._requestType;
    }

    /**
     * リクエスト結果が成功かどうかを取得
     *
     * @return boolean 成功したかどうか
     */
    public boolean getIsSuceess() {
        // Returns false when the response could not be parsed, not only when the server reported a
        // failure.
        return this._isSuccess;
    }
}
