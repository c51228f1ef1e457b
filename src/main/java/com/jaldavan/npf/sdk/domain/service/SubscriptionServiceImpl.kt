/*
 * Chains two callbacks: ApiClient.withUser resolves the user, and then the restore handler answers
 * the caller's block directly.
 */
package com.jaldavan.npf.sdk.domain.service

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.core.service.SubscriptionRestoreHandler
import com.jaldavan.npf.sdk.subscription.SubscriptionService
import com.jaldavan.npf.sdk.subscription.SubscriptionTransaction

/**
 * Checks the user first; only an authorized user's purchases are looked up.
 */
class SubscriptionServiceImpl(
    private val apiClient: ApiClient,
    private val restoreHandler: SubscriptionRestoreHandler,
) : SubscriptionService {

    override fun checkUnprocessedPurchases(block: (List<SubscriptionTransaction>?, NPFError?) -> Unit) {
        apiClient.withUser { user, error ->
            if (user == null) {
                // A null user means refusal, and the gate's error is handed to the caller as it
                // is.
                block(null, error)
            } else {
                // The handler's non-null list type fits the caller's nullable one, so block is
                // passed on unchanged and the handler's result and error reach the caller
                // directly.
                restoreHandler.checkUnprocessedPurchases(user, block)
            }
        }
    }
}
