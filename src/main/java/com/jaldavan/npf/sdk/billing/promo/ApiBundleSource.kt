/*
 * Fetches virtual currency bundles through a fresh adapter from the factory, tagging the request
 * with the platform name that BillingPriceFormatter reports.
 */
package com.jaldavan.npf.sdk.billing.promo

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.billing.api.ProductResponseAdapter
import com.jaldavan.npf.sdk.domain.repository.PurchaseServiceApi
import com.jaldavan.npf.sdk.internal.billing.BillingPriceFormatter
import com.jaldavan.npf.sdk.user.BaaSUser
import com.jaldavan.npf.sdk.vcm.VirtualCurrencyBundle

internal class ApiBundleSource(private val api :() -> ProductResponseAdapter): PurchaseServiceApi {
    override fun getBundles(account: BaaSUser, block: (bundles: List<VirtualCurrencyBundle>, error: NPFError?) -> Unit) {
        val platform = BillingPriceFormatter.platformName()
        // The caller's callback is handed on as is, so bundles and errors arrive unchanged.
        return api().getBundles(account, platform, block)
    }
}
