package jp.zenvanex.omotenashi.core;

import androidx.annotation.NonNull;

/**
 * Omotenashi SDK のリクエスト実行結果をアプリケーション層に返すためのコールバック関数を
 * 定義するインターフェイスです。
 * {@link Omotenashi#setCallbackBlock(CallbackBlock)} に登録して使用します。
 */
public interface CallbackBlock {
    /**
     * Called with the outcome of an SDK request. The response is never null.
     */
    void onRequestResult(@NonNull RequestResponse response);
}
