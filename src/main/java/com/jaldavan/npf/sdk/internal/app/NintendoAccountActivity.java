/*
 * Runs an account sign-in flow as an Activity that hands its work to one delegate. onCreate picks
 * AppAuthDelegate or BrowserAuthDelegate from the "requestCode" extra, and every later lifecycle
 * callback, new intent and activity result goes to that same delegate. parseResult turns a
 * redirect URI's fragment into an AuthResult holding the session token code, the state and the URI
 * text.
 */
package com.jaldavan.npf.sdk.internal.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jaldavan.npf.sdk.core.AppServices;
import com.jaldavan.npf.sdk.internal.model.AuthModels;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NintendoAccountActivity extends Activity {
    private ActivityDelegate delegate;

    /**
     * Splits the fragment on "&" and URL-decodes each key and value as UTF-8, keeping only "state"
     * and "session_token_code"; a repeated key keeps its last value. For example,
     * "state=ab&session_token_code=x%2By&foo=1" gives state "ab" and code "x+y". A missing or
     * empty fragment leaves both null, and a null URI also gives the text "uri is null".
     */
    public AuthModels.AuthResult parseResult(Uri uri) {
        String state = null;
        String sessionTokenCode = null;
        String uriString;

        try {
            if (uri != null) {
                uriString = uri.toString();
                String fragmentString = uri.getFragment();
                if (fragmentString != null && !fragmentString.isEmpty()) {
                    String[] pairs = fragmentString.split("&");
                    for (String pair : pairs) {
                        // A pair without "=", or an empty one, reads as an empty value, and a value
                        // containing "=" is cut at its first "=".
                        String[] keyValue = pair.split("=");
                        String key = URLDecoder.decode(keyValue[0], "UTF-8");
                        String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "";
                        if (key.equals("state")) {
                            state = value;
                        } else if (key.equals("session_token_code")) {
                            sessionTokenCode = value;
                        }
                    }
                }
            } else {
                uriString = "uri is null";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

        return new AuthModels.AuthResult(sessionTokenCode, state, uriString);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        int requestCode = 0;
        if (args != null) {
            requestCode = args.getInt("requestCode");
        }

        if (delegate == null) {
            // AppServices is initialized with the application before either delegate is built.
            AppServices.INSTANCE.initialize(getApplication());
            // Only the AppAuthDelegate request code selects the app delegate; any other value,
            // including the 0 used when the intent has no extras, selects the browser delegate.
            if (requestCode != AppAuthDelegate.REQUEST_CODE) {
                delegate = new BrowserAuthDelegate(this);
            } else {
                delegate = new AppAuthDelegate(this);
            }
        }
        // The bundle is the one the delegate filled in onSaveInstanceState before the activity was
        // recreated, or null on a first start.
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        delegate.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }
}
