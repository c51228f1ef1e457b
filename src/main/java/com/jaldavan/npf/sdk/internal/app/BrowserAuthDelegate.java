package com.jaldavan.npf.sdk.internal.app;

import android.content.Intent;
import android.net.Uri;

/**
 * Signs in through the browser: opens the sign-in address, and the redirect comes back to the
 * screen as a new intent.
 */
class BrowserAuthDelegate extends ActivityDelegate {
    BrowserAuthDelegate(NintendoAccountActivity activity) {
        super(activity);
    }

    @Override
    void open(Uri signInUri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, signInUri));
    }

    @Override
    void onNewIntent(Intent intent) {
        // Every new intent is taken as the redirect and ends the flow.
        finishWithRedirect(intent.getData());
    }
}
