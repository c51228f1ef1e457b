package com.jaldavan.npf.sdk.internal.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Signs in through the browser: opens the sign-in address, and the redirect comes back to the
 * screen as a new intent.
 */
class BrowserAuthDelegate extends ActivityDelegate {
    BrowserAuthDelegate(NintendoAccountActivity activity) {
        super(activity);
    }

    @Override
    void onCreate(Bundle savedInstanceState) {
        // A screen recreated while the browser is open has already opened it.
        if (savedInstanceState != null) {
            return;
        }
        Uri signInUri = signInUri();
        if (signInUri == null) {
            cancel();
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, signInUri));
    }

    @Override
    void onNewIntent(Intent intent) {
        finishWithRedirect(intent.getData());
    }
}
