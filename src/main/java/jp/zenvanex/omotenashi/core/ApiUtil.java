/*
 * Supplies shared helpers for API requests: a formatted timestamp for the current moment and the
 * app's version name, which is read through the Component singleton, so getAppVersion works only
 * after Component.setUp has run.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * API リクエストで使用する便利メソッドをまとめたクラス。
 */
abstract class ApiUtil {

    /**
     * 固定のインストール ID。
     */
    static final String STABLE_INSTALL_ID = "AA0000000000";

    /**
     * 固定のデバイス情報ハッシュ。
     */
    static final String DEVICE_INFO_HASH = "";

    static final String REQUEST_KEY_EVENT_ID = "EVENT_ID";
    static final String REQUEST_KEY_IS_SANDBOX = "IS_SANDBOX";

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 現在の日時を yyyy-MM-dd HH:mm:ss の書式で取得します。
     * @return フォーマットされた時刻
     */
    @NonNull
    static String now() {
        // A new formatter is built on each call, so no formatter instance is shared between
        // callers, and Locale.US keeps the digits ASCII whatever the device locale, giving
        // zero-padded fields such as 09:05:03.
        return (new SimpleDateFormat(DATE_FORMAT, Locale.US)).format(Calendar.getInstance().getTime());
    }

    /**
     * このアプリのバージョンを取得します。
     * @return バージョン
     */
    @NonNull
    static String getAppVersion() {
        String version = "";
        // Component.getInstance throws IllegalStateException until setUp has stored a context.
        Context context = Component.getInstance().getContext();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the trace is logged only if debug logging is on, and
            // the initial empty version is returned.
            OmoteLog.printStackTrace(e);
        }
        return version;
    }
}
