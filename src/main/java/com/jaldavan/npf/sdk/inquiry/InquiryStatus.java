package com.jaldavan.npf.sdk.inquiry;

import com.jaldavan.npf.sdk.NPFError;
import com.jaldavan.npf.sdk.core.AppServices;

public class InquiryStatus {

    /**
     * The status may be null when error is set.
     */
    public interface CheckCallback {
        /**
         * Called when the inquiry status check completes.
         *
         * @param status  The inquiry status.
         * @param error  The error that indicates the cause of the failure, if any.
         */
        void onComplete(InquiryStatus status, NPFError error);
    }

    private boolean isHavingUnreadComments;

    public boolean isHavingUnreadComments() {
        return isHavingUnreadComments;
    }

    public void setHavingUnreadComments(boolean isHavingUnreadComments) {
        this.isHavingUnreadComments = isHavingUnreadComments;
    }

    /**
     * Checks the inquiry status.
     *
     * @param callback  The listener that will be called when the inquiry status has been checked.
     */
    public static void check(final CheckCallback callback) {
        // A null callback is allowed; the result is then dropped.
        SdkHolder.sdk.getInquiryService().checkStatus(new CheckCallback() {
            @Override
            public void onComplete(InquiryStatus status, NPFError error) {
                if (callback != null) {
                    callback.onComplete(status, error);
                }
            }
        });
    }

    /**
     * The holder class defers fetching the AppServices instance until check is first called.
     */
    private static class SdkHolder {
        static final AppServices sdk = AppServices.INSTANCE.getInstance();
    }

}
