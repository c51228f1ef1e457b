/*
 * Keeps process-wide running totals of request and response bytes in static fields. These only
 * grow once enableTracking has been called, and no shown method disables tracking or resets the
 * totals.
 */
package com.jaldavan.npf.sdk.net.http;

import com.jaldavan.npf.sdk.util.Logger;

public class TrafficStats {

    private static boolean trackingEnabled;
    private static long requestBytes;
    private static long responseBytes;

    public static void enableTracking() {
        trackingEnabled = true;
    }

    public static long getRequestBytes() {
        return requestBytes;
    }

    public static long getResponseBytes() {
        return responseBytes;
    }

    public static boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public static void addRequestBytes(long requestBytes) {
        if (trackingEnabled) {
            // Zero or negative sizes are ignored, so adding -1 leaves the total unchanged; the log
            // shows the running total, not the amount just added.
            if (requestBytes > 0) {
                TrafficStats.requestBytes += requestBytes;
                Logger.logDebug("NPFCommunication", "RequestDataSize: " + TrafficStats.requestBytes);
            }
        }
    }

    public static void addResponseBytes(long responseBytes) {
        if (trackingEnabled) {
            if (responseBytes > 0) {
                TrafficStats.responseBytes += responseBytes;
                Logger.logDebug("NPFCommunication", "ResponseDataSize: " + TrafficStats.responseBytes);
            }
        }
    }
}
