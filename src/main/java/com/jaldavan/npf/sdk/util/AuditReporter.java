/*
 * Sends audit reports as analytics events of type "NPFAUDIT", each carrying a memo with the report
 * text and the outcome of the audited call.
 */
package com.jaldavan.npf.sdk.util;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.analytics.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditReporter {

    private static void sendReport(String category, String report, NPFError error) {
        final String eventType = "NPFAUDIT";
        JSONObject memo = new JSONObject();
        try {
            memo.put("report", report);
            // A null error means success and is recorded as error type 0, code 0 and message
            // "success".
            if (error == null) {
                memo.put("errorType", 0);
                memo.put("errorCode", 0);
                memo.put("errorMessage", "success");
            } else {
                memo.put("errorType", error.getErrorType().getInt());
                memo.put("errorCode", error.getErrorCode());
                memo.put("errorMessage", error.getErrorMessage());
            }
        } catch (JSONException e) {
            // Ignore json creation errors.
        }
        // The event is sent even if building the memo failed partway, carrying whatever keys were
        // put before the failure.
        Analytics.reportEvent(eventType, category, null, memo);
    }

    public static void report(String category, String report, NPFError error) {
        sendReport(category, report, error);
    }

}
