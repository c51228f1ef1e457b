package com.jaldavan.npf.sdk.subscription

import com.jaldavan.npf.sdk.NPFError

/**
 * Subscription operations offered to the game.
 */
interface SubscriptionService {
    /**
     * Calls `block` with the purchases the store holds that are not processed yet, or with null
     * and the error that stopped the check.
     */
    fun checkUnprocessedPurchases(block: (List<SubscriptionTransaction>?, NPFError?) -> Unit)
}
