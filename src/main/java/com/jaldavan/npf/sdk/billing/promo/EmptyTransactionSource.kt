/*
 * Supplies a ConsumerApi that reports no unprocessed purchases: it ignores the account and calls
 * back with no transactions and no error.
 */
package com.jaldavan.npf.sdk.billing.promo

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.core.service.ConsumerApi
import com.jaldavan.npf.sdk.user.BaaSUser
import com.jaldavan.npf.sdk.vcm.VirtualCurrencyTransaction

/**
 * A no-op [ConsumerApi] that always returns an empty list.
 */
class EmptyTransactionSource : ConsumerApi {
    /**
     * The callback runs on the caller's thread before this method returns.
     */
    override fun checkUnprocessedPurchases(
        account: BaaSUser,
        block: (List<VirtualCurrencyTransaction>, NPFError?) -> Unit,
    ) = block(emptyList(), null)
}
