/*
 * Callback that receives whether an event API request succeeded.
 */
package jp.zenvanex.omotenashi;

public interface EventApiListener {
    void onRequestResult(boolean isSucceed);
}
