/*
 * Collects device details for requests: the screen size from the Component context's display
 * metrics, and the first usable IP address from the network interfaces. The initialize and
 * device-info-hash methods do no work.
 */
package jp.zenvanex.omotenashi.core;

import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class FingerprintUtil {

    public static void initialize() {
        // do nothing
    }

    /**
     * Format "[width]x[height]".
     * @return Screen size
     */
    @NonNull
    public static String getScreenSizeDescription() {
        // Component.setUp must run first, otherwise getInstance throws IllegalStateException.
        DisplayMetrics metrics = Component.getInstance().getContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Locale.US keeps the digits ASCII; for example, 1080 by 1920 pixels gives "1080x1920".
        return String.format(Locale.US, "%dx%d", width, height);
    }

    /**
     * Get IP address.
     * @return IP Address
     */
    @NonNull
    public static String getIpAddress() {
        try {
            // Interfaces and their addresses are scanned in the order the system reports them. The
            // first address that is not loopback, wildcard or link-local is returned, whether it
            // is IPv4 or IPv6.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isLoopbackAddress()) {
                        // 127.0.0.0 ~ 127.255.255.255
                        OmoteLog.v("IPAddress (Loopback): %s", inetAddress.getHostAddress());
                    } else if (inetAddress.isAnyLocalAddress()) {
                        // 0.0.0.0
                        OmoteLog.v("IPAddress (AnyLocal): %s", inetAddress.getHostAddress());
                    } else if (inetAddress.isLinkLocalAddress()) {
                        // 169.254.1.0 ~ 169.254.254.255
                        OmoteLog.v("IPAddress (LinkLocal) %s", inetAddress.getHostAddress());
                    } else {
                        OmoteLog.v("IPAddress: %s", inetAddress.getHostAddress());
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // Socket errors are only logged, and the method falls through to the empty result.
            OmoteLog.w("Failed to get network interfaces.");
        }
        // Returns an empty string when no address qualifies or enumeration fails.
        return "";
    }

    /**
     * Get unique hash of device info.
     * @return Hashed hardware info
     */
    @NonNull
    public static String getDeviceInfoHash() {
        return "";
    }

}
