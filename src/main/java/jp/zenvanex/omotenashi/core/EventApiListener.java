package jp.zenvanex.omotenashi.core;

/**
 * {@link EventApiRequest#sendEvent(int, String, String, String, String, String, double, int, String, boolean, EventApiListener)} の
 * 結果を受け取るリスナーです。
 */
public interface EventApiListener {
    /**
     * リクエスト実行結果を受け取ります。
     *
     * @param isSuccess リクエストが成功したか否か
     */
    void onRequestResult(final boolean isSuccess);
}
