package jp.zenvanex.omotenashi;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumSet;

import jp.zenvanex.omotenashi.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.http.ApiRequestBody;
import jp.zenvanex.omotenashi.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.http.ApiRequestUrl;
import jp.zenvanex.omotenashi.http.ReadTimeout;

/**
 * 計測APIのリクエストクラスです。
 * <pre>
 * 初回はconversionチェックを行う
 * </pre>
 */
class EventApiRequest extends AbstractApiRequest {

    /**
     * EVENT_ID is sent twice: once as a URL query parameter and once in the body.
     */
    private static final String EVENT_PARAM_EVENT_ID = "EVENT_ID";
    private static final String EVENT_PARAM_ACTION   = "ACTION";
    private static final String EVENT_PARAM_LABEL    = "LABEL";
    private static final String EVENT_PARAM_ORDER_ID = "ORDER_ID";
    private static final String EVENT_PARAM_SKU      = "SKU";
    private static final String EVENT_PARAM_ITEM_NAME = "ITEM_NAME";
    private static final String EVENT_PARAM_PRICE     = "PRICE";
    private static final String EVENT_PARAM_QUANTITY  = "QUANTITY";
    private static final String EVENT_PARAM_CURRENCY  = "CURRENCY";
    private static final String EVENT_PARAM_IS_SANDBOX = "IS_SANDBOX";

    /**
     * Endpoint name passed to OmotenashiApiRequestUrl to build the request URL.
     */
    static final String ENDPOINT = "MeasurementEvent";
    @NonNull
    private final ApiRequestUrl        mRequestUri;
    @NonNull
    private final UrlEncodedApiRequestBody mRequestBody;
    @Nullable
    private final EventApiListener mListener;

    /**
     * 計測APIのリクエストです。
     * @param eventId          イベントID
     * @param action           アクション
     * @param label            ラベル
     * @param orderId          注文ID
     * @param sku              項目ID
     * @param itemName         項目名
     * @param price            単価
     * @param quantity         個数
     * @param currency         ISO 4217コード
     * @param listener         レスポンス受け取り時のリスナ
     */
    @MainThread
    public static void sendEvent(int eventId,
                                 @Nullable String action,
                                 @Nullable String label,
                                 @Nullable String orderId,
                                 @Nullable String sku,
                                 @Nullable String itemName,
                                 double price,
                                 int quantity,
                                 @Nullable String currency,
                                 @Nullable EventApiListener listener) {
        // When requests are disabled, nothing is sent and the listener is never called.
        if (!ApiRequestMode.isEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、イベント計測を行いません。");
            return;
        }

        // 引数を渡すだけ
        final EventApiRequest request = new EventApiRequest(eventId, action, label , orderId, sku, itemName, price, quantity, currency, false, listener);
        // The request waits on the CONVERSION target before it is sent, and uses the normal read
        // timeout.
        final OmotenashiApiWaitTask task = new OmotenashiApiWaitTask(
                request,
                EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION),
                true,
                ReadTimeout.NORMAL
        );
        // Sandbox is always false on this path. Only sendSystemEvent can set it.
        request.doSend(task, false);
    }

    /**
     * 計測APIのリクエストです。(SDKが使用するlogのみ計測するタイムアウトは長めに設定されている)
     * @param eventId          イベントID
     * @param action           アクション
     * @param label            ラベル
     * @param orderId          注文ID
     * @param sku              項目ID
     * @param itemName         項目名
     * @param price            単価
     * @param quantity         個数
     * @param currency         ISO 4217コード
     * @param isSandbox        サンドボックスか否か
     * @param listener         レスポンス受け取り時のリスナ
     */
    @MainThread
    public static void sendSystemEvent(int eventId,
                                 @Nullable String action,
                                 @Nullable String label,
                                 @Nullable String orderId,
                                 @Nullable String sku,
                                 @Nullable String itemName,
                                 double price,
                                 int quantity,
                                 @Nullable String currency,
                                 boolean isSandbox,
                                 @Nullable EventApiListener listener) {
        // Same disabled-mode early return as sendEvent. The listener is not called.
        if (!ApiRequestMode.isEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、イベント計測を行いません。");
            return;
        }

        final EventApiRequest request = new EventApiRequest(eventId, action, label , orderId, sku, itemName, price, quantity, currency, isSandbox, listener);
        // Uses ReadTimeout.LONG. Otherwise this matches sendEvent.
        final OmotenashiApiWaitTask task = new OmotenashiApiWaitTask(
                request,
                EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION),
                true,
                ReadTimeout.LONG
        );
        request.doSend(task, false);
    }

    /**
     * コンストラクタ
     * @param eventId          イベントID
     * @param action           アクション
     * @param label            ラベル
     * @param orderId          注文ID
     * @param sku              項目ID
     * @param itemName         項目名
     * @param price            単価
     * @param quantity         個数
     * @param currency         ISO 4217コード
     * @param isSandbox        サンドボックスか否か
     * @param listener         レスポンス受け取り時のリスナ
     */
    private EventApiRequest(
            int eventId,
            @Nullable String action,
            @Nullable String label,
            @Nullable String orderId,
            @Nullable String sku,
            @Nullable String itemName,
            double price,
            int quantity,
            @Nullable String currency,
            boolean isSandbox,
            @Nullable EventApiListener listener
    ) {
        mRequestUri = new OmotenashiApiRequestUrl(ENDPOINT);
        // Adds the event id to the query string so it also appears in the URL.
        mRequestUri.addQueryParam(EVENT_PARAM_EVENT_ID, String.valueOf(eventId));

        UrlEncodedApiRequestBody.Builder bodyBuilder = new UrlEncodedApiRequestBody.Builder();
        // The third argument is the fallback used when the value is null. Null strings are sent as
        // "".
        bodyBuilder.addParam(EVENT_PARAM_EVENT_ID, String.valueOf(eventId), "");
        bodyBuilder.addParam(EVENT_PARAM_ACTION, action, "");
        bodyBuilder.addParam(EVENT_PARAM_LABEL, label, "");
        bodyBuilder.addParam(EVENT_PARAM_ORDER_ID, orderId, "");
        bodyBuilder.addParam(EVENT_PARAM_SKU, sku, "");
        bodyBuilder.addParam(EVENT_PARAM_ITEM_NAME, itemName, "");
        // Uses Java's double formatting. For example, 100 is sent as "100.0", and very large
        // values use exponent form such as "1.0E7".
        bodyBuilder.addParam(EVENT_PARAM_PRICE, String.valueOf(price));
        bodyBuilder.addParam(EVENT_PARAM_QUANTITY, String.valueOf(quantity));
        // A null currency is sent as "JPY".
        bodyBuilder.addParam(EVENT_PARAM_CURRENCY, currency, "JPY");
        // When the request is not a sandbox one, IS_SANDBOX is left out entirely rather than sent
        // as "0".
        if (isSandbox) {
            bodyBuilder.addParam(EVENT_PARAM_IS_SANDBOX, "1", "1");
        }
        mRequestBody = bodyBuilder.build();
        mListener = listener;
    }

    /**
     * Getter for Request URI.<br>
     * Value should call this only once on Each Time as possible.<br>
     * @return URI.
     */
    @NonNull
    @Override
    public ApiRequestUrl getUrl() {
        return mRequestUri;
    }

    /**
     * Getter for Request Body.<br>
     * Value should call this only once on Each Time as possible.<br>
     * @return Body.
     */
    @NonNull
    @Override
    public ApiRequestBody getBody() {
        return mRequestBody;
    }

    /**
     * Getter for Request Header.<br>
     * Value should call this only once on Each Time as possible.<br>
     * @return Header.
     */
    @NonNull
    @Override
    public ApiRequestHeader getHeader() {
        // Builds a new header object on each call, unlike the URL and body, which are built once.
        return new OmotenashiApiRequestHeader();
    }

    @Override
    public void onRequestSuccess(@NonNull String jsonResult) {
        // The base class handling runs before the listener is notified.
        super.onRequestSuccess(jsonResult);
        if (mListener != null) {
            mListener.onRequestResult(true);
        }
    }

    @Override
    public void onRequestError(@NonNull String message) {
        super.onRequestError(message);
        if (mListener != null) {
            mListener.onRequestResult(false);
        }
    }

    @Override
    public void onRequestFatal(@NonNull Exception error) {
        super.onRequestFatal(error);
        if (mListener != null) {
            mListener.onRequestResult(false);
        }
    }

    @NonNull
    public static EventApiRequest getInstanceForTest(
            int eventId,
            @Nullable String action,
            @Nullable String label,
            @Nullable String orderId,
            @Nullable String sku,
            @Nullable String itemName,
            double price,
            int quantity,
            @Nullable String currency,
            boolean isSandbox
    ) {
        // Builds a request with no listener, so result callbacks notify nobody.
        return new EventApiRequest(eventId, action, label, orderId, sku, itemName, price, quantity, currency, isSandbox, null);
    }
}
