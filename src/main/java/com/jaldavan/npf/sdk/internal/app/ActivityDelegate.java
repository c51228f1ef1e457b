package com.jaldavan.npf.sdk.internal.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jaldavan.npf.sdk.internal.model.AuthModels;

/**
 * One sign-in flow of NintendoAccountActivity, which hands it its lifecycle. A flow ends by handing
 * the AuthResult of the redirect back to whoever started the screen, or by ending it as cancelled.
 */
abstract class ActivityDelegate {
    /**
     * Keys of the result extras. Whoever started the screen reads the token code, state and
     * redirect under these names.
     */
    static final String EXTRA_SESSION_TOKEN_CODE = "session_token_code";
    static final String EXTRA_STATE = "state";
    static final String EXTRA_URI = "uri";

    protected final NintendoAccountActivity activity;

    ActivityDelegate(NintendoAccountActivity activity) {
        this.activity = activity;
    }

    /** Starts the flow with the sign-in address; a start without one ends as cancelled. */
    void onCreate(Bundle savedInstanceState) {
        // A screen recreated while the flow is under way has already started it.
        if (savedInstanceState != null) {
            return;
        }
        Uri signInUri = activity.getIntent().getData();
        if (signInUri == null) {
            cancel();
            return;
        }
        open(signInUri);
    }

    abstract void open(Uri signInUri);

    /**
     * These hooks do nothing by default; each flow overrides only the ones it needs.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void onNewIntent(Intent intent) {
    }

    void onResume() {
    }

    void onSaveInstanceState(Bundle outState) {
    }

    void onDestroy() {
    }

    /**
     * Puts the parsed fields into the result and finishes. A token code or state that is absent is
     * put as a null extra.
     */
    protected void finishWithRedirect(Uri redirect) {
        AuthModels.AuthResult result = activity.parseResult(redirect);
        Intent data = new Intent();
        data.putExtra(EXTRA_SESSION_TOKEN_CODE, result.getSessionTokenCode());
        data.putExtra(EXTRA_STATE, result.getState());
        data.putExtra(EXTRA_URI, result.getUri());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * No data intent is set, so the starter gets RESULT_CANCELED with null data.
     */
    protected void cancel() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
