/*
 * Uploads a batch of pending analytics events for a logged-in user, and declines to start while an
 * earlier upload has not yet answered. The map's values are packed into a JSON array and passed to
 * sendEvents. Its callback marks the batch sent or failed and releases the in-flight flag.
 */
package com.jaldavan.npf.sdk.internal.impl;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.core.AppServices;
import com.jaldavan.npf.sdk.core.net.api.IdentifierFactory;
import com.jaldavan.npf.sdk.net.http.JsonHttpClient.ObjectResponseCallback;
import com.jaldavan.npf.sdk.util.Logger;
import com.jaldavan.npf.sdk.user.BaaSUser;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsEventDrainer implements AnalyticsEventDrain {
    private static final String logTag = "b";
    /**
     * Set just before sendEvents and reset in both callback branches; while true, drain calls
     * return false without sending.
     */
    private boolean sending;
    private final AppServices analytics = AppServices.INSTANCE.get();

    @Override
    public boolean drainAnalyticsEvents(final Map<String, JSONObject> events, BaaSUser user) {
        if (this.sending) {
            return false;
        }
        // Leaves sending untouched, so a later call can still try once the user logs in.
        if (!this.analytics.getSession().isLoggedIn(user)) {
            Logger.logWarning(logTag, "User is not logged in");
            return false;
        }
        this.sending = true;
        JSONArray array = new JSONArray();
        // Only the values are uploaded, while the whole map is kept for marking the outcome.
        for (JSONObject json : events.values()) {
            array.put(json);
        }
        IdentifierFactory.getInstance().sendEvents(user, array, new ObjectResponseCallback() {
            @Override
            public void onResponse(JSONObject response, NPFError error) {
                if (error == null) {
                    AnalyticsEventDrainer.this.onEventsSent(events);
                } else {
                    AnalyticsEventDrainer.this.onDrainFailure(events);
                }
            }
        });
        // True means the upload started, not that it succeeded.
        return true;
    }

    private void onEventsSent(Map<String, JSONObject> events) {
        this.analytics.getAnalytics().markSent(events);
        this.sending = false;
        // Clear the stored events shortly after a successful upload.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                AnalyticsEventDrainer.this.analytics.getAnalytics().clearEvents();
            }
        }, 1000L);
    }

    private void onDrainFailure(Map<String, JSONObject> events) {
        this.analytics.getAnalytics().markFailed(events);
        this.sending = false;
        Logger.logWarning(logTag, "drainAnalyticsEvents Error");
    }
}
