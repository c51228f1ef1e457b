/*
 * Sends the launch (session) measurement to the "Session" endpoint. sendSession checks that
 * requests are enabled, builds a request, and wraps it in an OmotenashiApiWaitTask that waits for
 * the CONVERSION target, retries, and uses the normal read timeout, then passes it to doSend. The
 * URL, header and body are built anew on each getter call, and the body gathers device properties
 * plus the common ID parameter that the Builder adds.
 */
package jp.zenvanex.omotenashi.core;

import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import java.util.EnumSet;

import jp.zenvanex.omotenashi.core.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.core.http.ApiRequestBody;
import jp.zenvanex.omotenashi.core.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.core.http.ApiRequestUrl;
import jp.zenvanex.omotenashi.core.http.ReadTimeout;

class SessionApiRequest extends AbstractApiRequest {
    /**
     * RequestResponse matches this same constant to classify a response as SESSION.
     */
    static final String ENDPOINT = "Session";

    private SessionApiRequest() {
    }

    @MainThread
    public static void sendSession() {

        // When requests are disabled, it returns before any request or task is created.
        if (!Component.getInstance().getPreference().isRequestEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、起動計測を行いません。");
            return;
        }

        SessionApiRequest request = new SessionApiRequest();

        // タイムアウトの調整とコンバージョン送信待ち
        EnumSet<OmotenashiApiWaitTask.WaitTarget> waitTargets
                = EnumSet.of(OmotenashiApiWaitTask.WaitTarget.CONVERSION);
        // The session waits only for the conversion target, and a session that times out is
        // queued for retry.
        boolean doRetry = true;
        OmotenashiApiWaitTask apiTask = new OmotenashiApiWaitTask(
                request, waitTargets, doRetry, ReadTimeout.NORMAL);

        request.doSend(apiTask, false);
    }

    @NonNull
    @Override
    public ApiRequestUrl getUrl() {
        return new OmotenashiApiRequestUrl(ENDPOINT);
    }

    @NonNull
    @Override
    public ApiRequestBody getBody() {
        // Because the body is rebuilt on each call, values such as the IP address are read at the
        // time of the call; the Builder already holds the ID parameter.
        UrlEncodedApiRequestBody.Builder bodyBuilder = new UrlEncodedApiRequestBody.Builder();
        bodyBuilder.addParam("DEVICE_MODEL", Build.DEVICE);
        bodyBuilder.addParam("OS", "Android");
        bodyBuilder.addParam("OS_VERSION", Build.VERSION.RELEASE);
        bodyBuilder.addParam("CARRIER", Build.BRAND);
        bodyBuilder.addParam("SCREEN_SIZE", FingerprintUtil.getScreenSizeDescription());
        bodyBuilder.addParam("IP_ADDRESS", FingerprintUtil.getIpAddress());
        bodyBuilder.addParam("DEVICE_INFO", FingerprintUtil.getDeviceInfoHash());
        bodyBuilder.addParam("APP_VIEWER_ID", Component.getInstance().getPreference().getAppViewerId());

        return bodyBuilder.build();
    }

    @NonNull
    @Override
    public ApiRequestHeader getHeader() {
        return new OmotenashiApiRequestHeader();
    }

    /**
     * テスト用インスタンスを取得する
     * @return テスト用インスタンス
     */
    @NonNull
    public static SessionApiRequest getInstanceForTest() {
        return new SessionApiRequest();
    }

}
