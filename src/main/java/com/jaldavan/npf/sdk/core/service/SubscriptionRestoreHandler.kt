package com.jaldavan.npf.sdk.core.service

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.subscription.SubscriptionTransaction
import com.jaldavan.npf.sdk.user.BaaSUser

/**
 * Finds an account's subscription purchases that are not processed yet.
 */
interface SubscriptionRestoreHandler {
    /**
     * Unlike SubscriptionService's callback, the list type here is non-null, so an error still
     * comes with a list.
     */
    fun checkUnprocessedPurchases(
        account: BaaSUser,
        block: (List<SubscriptionTransaction>, NPFError?) -> Unit
    )
}
