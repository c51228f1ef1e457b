/*
 * Builds and dispatches one measurement event. Both static senders return early when the stored
 * request-enabled flag is off. Otherwise they construct a request whose URL carries the event ID
 * as a query parameter and whose URL-encoded body holds all event fields. That request is handed
 * to doSend wrapped in an OmotenashiApiWaitTask that waits on CONVERSION. The two senders differ
 * only in read timeout, NORMAL or LONG. Success, error and fatal callbacks each run the superclass
 * handler first and then report true or false to the optional listener.
 */
package jp.zenvanex.omotenashi.core;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.EnumSet;

import jp.zenvanex.omotenashi.core.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.core.http.ApiRequestBody;
import jp.zenvanex.omotenashi.core.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.core.http.ApiRequestUrl;
import jp.zenvanex.omotenashi.core.http.ReadTimeout;

/**
 * イベント計測の API に送信するためのクラスです。
 */
class EventApiRequest extends AbstractApiRequest {
    static final String ENDPOINT = "MeasurementEvent";
    private static final String EVENT_PARAM_EVENT_ID = "EVENT_ID";
    private static final String EVENT_PARAM_ACTION = "ACTION";
    private static final String EVENT_PARAM_LABEL = "LABEL";
    private static final String EVENT_PARAM_ORDER_ID = "ORDER_ID";
    private static final String EVENT_PARAM_SKU = "SKU";
    private static final String EVENT_PARAM_ITEM_NAME = "ITEM_NAME";
    private static final String EVENT_PARAM_PRICE = "PRICE";
    private static final String EVENT_PARAM_QUANTITY = "QUANTITY";
    private static final String EVENT_PARAM_CURRENCY = "CURRENCY";
    private static final String EVENT_PARAM_IS_SANDBOX = "IS_SANDBOX";

    private @Nullable final EventApiListener mListener;
    /**
     * Initialized before the constructor body runs, so the query parameter added in the
     * constructor lands on this instance.
     */
    private @NonNull final ApiRequestUrl mRequestUri = new OmotenashiApiRequestUrl(ENDPOINT);
    private @NonNull final UrlEncodedApiRequestBody mRequestBody;

    /**
     * イベント計測します。
     * @param eventId            [IN]  イベントID
     * @param action             [IN]  アクション
     * @param label              [IN]  ラベル
     * @param orderId            [IN]  注文ID
     * @param sku                [IN]  SKU
     * @param itemName           [IN]  商品名
     * @param price              [IN]  価格
     * @param quantity           [IN]  個数
     * @param currency           [IN]  通貨単位（未指定時は JPY）
     * @param isSandbox          [IN]  sandbox フラグ
     * @param listener           [IN]  コールバック
     *
     * 引数に与えたパラメータは、整数値は文字列に変換、実数値は小数値を丸め込まない文字列表現に変換された後、URLエンコードされたうえでAPIに送信されます。
     * このため、Androidにおける数値の暗黙的なタイプキャストが発生しないよう、引数を使い分けなければなりません。
     * 具体的には、引数が数値であるものについては、その値の型が、整数値は整数型、実数値は実数型になっていることを確認してから利用するようにしてください。
     * もし、意図せずタイプキャストが行われた場合、引数の値と実際にAPIに送信される値の間に乖離が発生するかもしれません。
     */
    @MainThread
    public static void sendEvent(
            final int eventId,
            final @Nullable String action,
            final @Nullable String label,
            final @Nullable String orderId,
            final @Nullable String sku,
            final @Nullable String itemName,
            final double price,
            final int quantity,
            final @Nullable String currency,
            final boolean isSandbox,
            final @Nullable EventApiListener listener) {
        // Component.getInstance throws IllegalStateException if the SDK has not been set up, so
        // this check also enforces setup order.
        if (!Component.getInstance().getPreference().isRequestEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、イベント計測を行いません。");
            return;
        }
        EventApiRequest request = new EventApiRequest(eventId, action, label, orderId, sku, itemName, price, quantity, currency, isSandbox, listener);
        // The request object serves both as the sender and as the subject of the wait task, so its
        // callbacks fire when the send completes.
        request.doSend(
                new OmotenashiApiWaitTask(
                        request,
                        EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION),
                        true,
                        ReadTimeout.NORMAL),
                false);
    }

    /**
     * システムイベントを計測します。
     *
     * 通常のイベントより長い読み込みタイムアウトで送信します。
     *
     * @param eventId            [IN]  イベントID
     * @param action             [IN]  アクション
     * @param label              [IN]  ラベル
     * @param orderId            [IN]  注文ID
     * @param sku                [IN]  SKU
     * @param itemName           [IN]  商品名
     * @param price              [IN]  価格
     * @param quantity           [IN]  個数
     * @param currency           [IN]  通貨単位（未指定時は JPY）
     * @param isSandbox          [IN]  sandbox フラグ
     * @param listener           [IN]  コールバック
     */
    @MainThread
    public static void sendSystemEvent(
            final int eventId,
            final @Nullable String action,
            final @Nullable String label,
            final @Nullable String orderId,
            final @Nullable String sku,
            final @Nullable String itemName,
            final double price,
            final int quantity,
            final @Nullable String currency,
            final boolean isSandbox,
            final @Nullable EventApiListener listener) {
        if (!Component.getInstance().getPreference().isRequestEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、イベント計測を行いません。");
            return;
        }
        EventApiRequest request = new EventApiRequest(eventId, action, label, orderId, sku, itemName, price, quantity, currency, isSandbox, listener);
        // Identical to sendEvent except for ReadTimeout.LONG.
        request.doSend(
                new OmotenashiApiWaitTask(
                        request,
                        EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION),
                        true,
                        ReadTimeout.LONG),
                false);
    }

    private EventApiRequest(
            final int eventId,
            final @Nullable String action,
            final @Nullable String label,
            final @Nullable String orderId,
            final @Nullable String sku,
            final @Nullable String itemName,
            final double price,
            final int quantity,
            final @Nullable String currency,
            final boolean isSandbox,
            final @Nullable EventApiListener listener) {
        // The event ID is sent twice, in the query string here and again as a body field below.
        this.mRequestUri.addQueryParam(EVENT_PARAM_EVENT_ID, String.valueOf(eventId));

        UrlEncodedApiRequestBody.Builder builder = new UrlEncodedApiRequestBody.Builder();
        // The nullable string fields pass a third argument: "" for most, and "JPY" for currency,
        // which the documentation above names as the default for an unspecified currency.
        builder.addParam(EVENT_PARAM_EVENT_ID, String.valueOf(eventId), "");
        builder.addParam(EVENT_PARAM_ACTION, action, "");
        builder.addParam(EVENT_PARAM_LABEL, label, "");
        builder.addParam(EVENT_PARAM_ORDER_ID, orderId, "");
        builder.addParam(EVENT_PARAM_SKU, sku, "");
        builder.addParam(EVENT_PARAM_ITEM_NAME, itemName, "");
        // String.valueOf on a double keeps a decimal part and switches to exponent form at ten
        // million: 12.5 gives "12.5", 1000 gives "1000.0" and 10000000 gives "1.0E7". An int
        // passed as price is widened, so the sent text gains ".0".
        builder.addParam(EVENT_PARAM_PRICE, String.valueOf(price));
        // Quantity stays an int, so 3 is sent as "3".
        builder.addParam(EVENT_PARAM_QUANTITY, String.valueOf(quantity));
        builder.addParam(EVENT_PARAM_CURRENCY, currency, "JPY");
        // The sandbox field is sent only when true; a false flag omits it rather than sending a
        // zero value.
        if (isSandbox) {
            builder.addParam(EVENT_PARAM_IS_SANDBOX, "1", "1");
        }

        this.mRequestBody = builder.build();
        // getInstanceForTest passes null here, which is why each callback checks the listener
        // before use.
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ApiRequestUrl getUrl() {
        return this.mRequestUri;
    }

    @NonNull
    @Override
    public ApiRequestBody getBody() {
        return this.mRequestBody;
    }

    @NonNull
    @Override
    public ApiRequestHeader getHeader() {
        // A fresh header object is built on each call rather than being kept in a field.
        return new OmotenashiApiRequestHeader();
    }

    @Override
    public void onRequestSuccess(@NonNull String responseString) {
        // The superclass handler runs before the listener is told of success.
        super.onRequestSuccess(responseString);
        if (this.mListener != null) {
            this.mListener.onRequestResult(true);
        }
    }

    @Override
    public void onRequestError(@NonNull String responseString) {
        // Error and fatal outcomes both report false, so the listener cannot tell a server error
        // from an exception.
        super.onRequestError(responseString);
        if (this.mListener != null) {
            this.mListener.onRequestResult(false);
        }
    }

    @Override
    public void onRequestFatal(@NonNull Exception e) {
        super.onRequestFatal(e);
        if (this.mListener != null) {
            this.mListener.onRequestResult(false);
        }
    }

    /**
     * テスト用のインスタンスです。
     */
    @NonNull
    public static EventApiRequest getInstanceForTest(
            final int eventId,
            final @Nullable String action,
            final @Nullable String label,
            final @Nullable String orderId,
            final @Nullable String sku,
            final @Nullable String itemName,
            final double price,
            final int quantity,
            final @Nullable String currency,
            final boolean isSandbox) {
        // Builds the request without a listener and without the enabled check or the send.
        return new EventApiRequest(eventId, action, label, orderId, sku, itemName, price, quantity, currency, isSandbox, null);
    }
}
