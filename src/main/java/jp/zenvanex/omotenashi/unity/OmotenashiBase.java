/*
 * Exposes the Omotenashi SDK's control calls to Unity as instance methods that forward to the
 * static Omotenashi API. Setup, conversion and session calls are posted to the main looper, so
 * they run later and in the order they were posted. The getters, toggles, tearDown and
 * deleteAppViewerId run at once on the calling thread, so they can run ahead of a setUp that is
 * still queued. setSandbox goes through runOnUiThread instead.
 */
package jp.zenvanex.omotenashi.unity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import jp.zenvanex.omotenashi.core.CallbackBlock;
import jp.zenvanex.omotenashi.core.Omotenashi;
import jp.zenvanex.omotenashi.core.OmotenashiPrivate;

public class OmotenashiBase {
    /**
     * Omotenashi SDKの初期化
     */
    public synchronized void initialize() {
        // The application context is read on the calling thread before posting, so
        // UnityPlayer.currentActivity must already be set when initialize is called; the runnable
        // keeps only the application context, not the activity.
        final Context context = UnityPlayer.currentActivity.getApplicationContext();
        // Setup and callback registration share one posted runnable, so OmotenashiCallback is
        // registered right after setUp on the main thread; synchronized only covers the posting,
        // not the later run.
        new Handler(Looper.getMainLooper()).post(() -> {
            Omotenashi.setUp(context);
            final CallbackBlock callback = new OmotenashiCallback();
            Omotenashi.setCallbackBlock(callback);
        });
    }


    /**
     * Omotenashi SDKの終了処理
     */
    public void tearDown() {
        // Runs at once on the caller's thread rather than through the main looper, so a tearDown
        // issued just after initialize can run before the queued setUp.
        Omotenashi.tearDown();
    }

    /**
     * コンバージョン送信
     *
     * @param eventName イベント名
     */
    public void sendConversion(@Nullable final String eventName) {
        // A null event name is dropped with no log and no callback.
        if (eventName == null) {
            return;
        }

        // Posted to the same main-looper queue as initialize, so a conversion sent after
        // initialize from the same thread runs after setUp.
        new Handler(Looper.getMainLooper()).post(() -> Omotenashi.sendConversion(eventName));
    }

    /**
     * セッション送信
     */
    public void sendSession() {
        // Queued like sendConversion, behind any setUp posted earlier.
        new Handler(Looper.getMainLooper()).post(Omotenashi::sendSession);
    }

    /**
     * リクエストの送信を実行するかを設定します。
     *
     * @param enabled リクエストを実行するならtrueを、しないならfalseを設定します。
     */
    public void setRequestEnabled(boolean enabled) {
        Omotenashi.setRequestEnabled(enabled);
    }

    /**
     * リクエストの送信を実行するかを返します。
     *
     * @return リクエストを実行するならtrueを、しないならfalseを返します。
     */
    public boolean isRequestEnabled() {
        return Omotenashi.isRequestEnabled();
    }

    /**
     * デバッグ情報を出力するかを設定します。
     *
     * @param enabled デバッグログを出力するならtrue
     */
    public void setDebugLogEnabled(boolean enabled) {
        Omotenashi.setDebugLogEnabled(enabled);
    }

    /**
     * Omotenashi SDKの接続先サーバーのURLを返します。
     */
    public @NonNull String getServerUrl() {
        return Omotenashi.getServerUrl();
    }

    /**
     * Omotenashi SDKのバージョンを返します。
     *
     * @return バージョン文字列
     */
    public @NonNull String getSdkVersion() {
        return Omotenashi.getSdkVersion();
    }

    /**
     * AppViewerIdを削除します。
     */
    public void deleteAppViewerId() {
        Omotenashi.deleteAppViewerId();
    }

    /**
     * リクエストのタイムアウト時間を取得します。値はミリ秒単位です。
     * デバッグ時以外に設定しないでください。
     *
     * @return タイムアウト時間(msec)
     */
    public @IntRange(from = 0) int getDebugRequestTimeoutMsec() {
        return OmotenashiPrivate.getDebugRequestTimeoutMsec();
    }

    /**
     * リクエストのタイムアウト時間を設定します。値はミリ秒単位です。
     * デバッグ時以外に設定しないでください。
     *
     * @param timeoutMsec タイムアウト時間(msec)
     */
    public void setDebugRequestTimeoutMsec(@IntRange(from = 0) int timeoutMsec) {
        // IntRange is a lint annotation only; no range check happens here, and the value is passed
        // straight through.
        OmotenashiPrivate.setDebugRequestTimeoutMsec(timeoutMsec);
    }

    /**
     * サンドボックス環境を使用するかを設定します。
     */
    public void setSandbox(boolean isTest) {
        // runOnUiThread runs the call at once when already on the UI thread and posts it
        // otherwise, whereas the Handler posts above always queue.
        UnityPlayer.currentActivity.runOnUiThread(() -> Omotenashi.setSandbox(isTest));
    }
}
