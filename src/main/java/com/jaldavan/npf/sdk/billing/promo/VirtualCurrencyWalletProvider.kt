/*
 * Exposes wallet querying and restoring for an account by delegating to a ProductResponseAdapter
 * taken from the factory on each call. The caller's callback is passed through unchanged.
 */
package com.jaldavan.npf.sdk.billing.promo

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.core.service.RestorerApi
import com.jaldavan.npf.sdk.billing.api.ProductResponseAdapter
import com.jaldavan.npf.sdk.internal.billing.BillingPriceFormatter
import com.jaldavan.npf.sdk.user.BaaSUser
import com.jaldavan.npf.sdk.vcm.VirtualCurrencyWallet

class VirtualCurrencyWalletProvider(
    private val api: () -> ProductResponseAdapter,
) : RestorerApi {
    override fun queryWallets(
        account: BaaSUser,
        block: (List<VirtualCurrencyWallet>, NPFError?) -> Unit,
    ) {
        // Only the query passes the billing market; restoring sends just the account.
        api().queryWallets(account, BillingPriceFormatter.market(), block)
    }

    override fun restoreWallets(
        account: BaaSUser,
        block: (List<VirtualCurrencyWallet>, NPFError?) -> Unit,
    ) {
        api().restoreWallets(account, block)
    }
}
