/*
 * Drives the sign-in screen under Robolectric through both flows. A requestCode extra of 0 gets
 * the browser flow, which ends when the redirect arrives as a new intent, and 343 gets the
 * account-app flow, which ends through the activity result. Each test checks what the screen
 * leaves for its caller: RESULT_OK with the redirect's fragment values as extras, or
 * RESULT_CANCELED.
 */
package com.jaldavan.npf.sdk.internal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NintendoAccountActivityTest {
    /**
     * The state s1 in the query matches the redirect's, but only the redirect's fragment value
     * reaches the result.
     */
    private static final Uri SIGN_IN = Uri.parse("https://accounts.example/connect/authorize?state=s1");
    /**
     * Parsing the fragment gives session_token_code code.1 and state s1, the values the tests
     * expect in the extras.
     */
    private static final Uri REDIRECT = Uri.parse("com.jaldavan.zaga://auth#session_token_code=code.1&state=s1");

    /**
     * The data is the sign-in address, or null to reach the cancel path, and the requestCode extra
     * picks the flow.
     */
    private static Intent start(Uri signIn, int requestCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NintendoAccountActivity.class);
        intent.setData(signIn);
        intent.putExtra("requestCode", requestCode);
        return intent;
    }

    /**
     * setup runs create through resume with no saved state, so ActivityDelegate.onCreate opens the
     * sign-in address at once.
     */
    private static ActivityController<NintendoAccountActivity> launch(Intent intent) {
        return Robolectric.buildActivity(NintendoAccountActivity.class, intent).setup();
    }

    @Test
    public void browserFlowHandsBackTheRedirect() {
        ActivityController<NintendoAccountActivity> controller = launch(start(SIGN_IN, 0));
        NintendoAccountActivity activity = controller.get();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(SIGN_IN, browser.getData());

        // BrowserAuthDelegate.onNewIntent hands this intent's data to finishWithRedirect, which
        // sets the three extras and finishes.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, REDIRECT));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("code.1", result.getStringExtra("session_token_code"));
        assertEquals("s1", result.getStringExtra("state"));
        assertEquals(REDIRECT.toString(), result.getStringExtra("uri"));

        // With no data, onCreate cancels before anything is opened.
        NintendoAccountActivity noAddress = launch(start(null, 0)).get();
        assertTrue(noAddress.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noAddress).getResultCode());
    }

    @Test
    public void appFlowHandsBackTheAccountAppsResult() {
        NintendoAccountActivity activity = launch(start(SIGN_IN, 343)).get();
        // The account app is started for result with REQUEST_CODE 343, which onActivityResult
        // checks later.
        ShadowActivity.IntentForResult accountApp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(343, accountApp.requestCode);
        assertEquals(SIGN_IN, accountApp.intent.getData());

        shadowOf(activity).receiveResult(accountApp.intent, Activity.RESULT_OK, new Intent().setData(REDIRECT));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("code.1", shadowOf(activity).getResultIntent().getStringExtra("session_token_code"));

        NintendoAccountActivity cancelled = launch(start(SIGN_IN, 343)).get();
        ShadowActivity.IntentForResult again = shadowOf(cancelled).getNextStartedActivityForResult();
        // RESULT_CANCELED with null data fails the result-code check, so the delegate cancels
        // without reading any redirect.
        shadowOf(cancelled).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void redirectWithoutSessionTokenCode() {
        ActivityController<NintendoAccountActivity> controller = launch(start(SIGN_IN, 0));
        // The fragment holds only state, so AuthResult.sessionTokenCode is null and the extra is
        // stored as null.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.jaldavan.zaga://auth#state=s1")));
        Intent result = shadowOf(controller.get()).getResultIntent();
        assertNull(result.getStringExtra("session_token_code"));
        assertEquals("s1", result.getStringExtra("state"));
    }
}
