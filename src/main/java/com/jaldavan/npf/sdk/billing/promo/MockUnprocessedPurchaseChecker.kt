package com.jaldavan.npf.sdk.billing.promo

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.core.service.SubscriptionRestoreHandler
import com.jaldavan.npf.sdk.subscription.SubscriptionTransaction
import com.jaldavan.npf.sdk.user.BaaSUser

/**
 * Mock implementation of [SubscriptionRestoreHandler] that always returns an empty list.
 */
internal class MockUnprocessedPurchaseChecker : SubscriptionRestoreHandler {

    /**
     * The account is ignored and the callback runs synchronously on the calling thread.
     */
    override fun checkUnprocessedPurchases(
        account: BaaSUser,
        block: (List<SubscriptionTransaction>, NPFError?) -> Unit
    ) {
        // Mock always returns empty — no real billing to restore
        block(emptyList(), null)
    }
}
