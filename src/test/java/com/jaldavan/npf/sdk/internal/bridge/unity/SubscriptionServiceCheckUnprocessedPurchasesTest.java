/*
 * Runs the check-unprocessed-purchases bridge command with and without a signed-in user and
 * decodes the two results Unity receives. Index 0 holds the encoded transaction list and index 1
 * the encoded NPFError, and either is JSON null when absent.
 */
package com.jaldavan.npf.sdk.internal.bridge.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.jaldavan.npf.sdk.internal.bridge.protobuf.NPFError;
import com.jaldavan.npf.sdk.internal.bridge.protobuf.SubscriptionTransactionList;
import com.jaldavan.npf.sdk.internal.impl.NpfSdkService;
import com.jaldavan.npf.sdk.user.BaaSUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.UnityMessages;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionServiceCheckUnprocessedPurchasesTest {
    @After
    public void signOut() {
        // Signing in is a static call, so each test signs out afterwards and the no-user test
        // cannot see the other test's user.
        NpfSdkService.signIn(null);
    }

    private static JSONArray results(String callbackId) throws Exception {
        JSONObject message = new JSONObject(UnityMessages.last("NPFBridge", "OnCommandResult"));
        assertEquals(callbackId, message.getString("callbackId"));
        return message.getJSONArray("results");
    }

    @Test
    public void signedInUserGetsAnEmptyListAndNoError() throws Exception {
        NpfSdkService.signIn(new BaaSUser("user-1"));
        new SubscriptionServiceCheckUnprocessedPurchases("cb-sub").execute();
        JSONArray results = results("cb-sub");
        SubscriptionTransactionList purchases =
                SubscriptionTransactionList.parseFrom(Base64.decode(results.getString(0), Base64.NO_WRAP));
        // The list is empty and the error is null, so the user check passed and the lookup
        // answered.
        assertEquals(0, purchases.getTransactionsCount());
        assertTrue(results.isNull(1));
    }

    @Test
    public void gateRefusesWithoutAnAuthorizedUser() throws Exception {
        new SubscriptionServiceCheckUnprocessedPurchases("cb-none").execute();
        JSONArray results = results("cb-none");
        assertTrue(results.isNull(0));
        NPFError error = NPFError.parseFrom(Base64.decode(results.getString(1), Base64.NO_WRAP));
        // 401 and NPF_ERROR's int, 1, are the values ErrorFactory.createNotAuthorizedError sets.
        assertEquals(401, error.getErrorCode());
        assertEquals(com.jaldavan.npf.sdk.NPFError.ErrorType.NPF_ERROR.getInt(), error.getErrorType());
    }
}
