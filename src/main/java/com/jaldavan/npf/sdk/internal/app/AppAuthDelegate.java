package com.jaldavan.npf.sdk.internal.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Signs in through the account app: starts it for result with the sign-in address, and its
 * result carries the redirect.
 */
class AppAuthDelegate extends ActivityDelegate {
    /**
     * Only results carrying this code belong to this flow; other request codes are ignored.
     */
    static final int REQUEST_CODE = 343;

    AppAuthDelegate(NintendoAccountActivity activity) {
        super(activity);
    }

    @Override
    void open(Uri signInUri) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, signInUri), REQUEST_CODE);
    }

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // A non-OK result, a missing intent and a missing redirect all end the flow as cancelled.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            cancel();
            return;
        }
        finishWithRedirect(data.getData());
    }
}
