/*
 * Fetches currency info for an account through the adapter that the factory returns on each call,
 * handing the adapter's info and error straight to the caller's callback.
 */
package com.jaldavan.npf.sdk.billing.promo

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.billing.api.ProductResponseAdapter
import com.jaldavan.npf.sdk.domain.model.CurrencyInfo
import com.jaldavan.npf.sdk.domain.repository.PurchaseHistoryApi
import com.jaldavan.npf.sdk.user.BaaSUser

internal class ApiCurrencyInfoSource(private val api :() -> ProductResponseAdapter): PurchaseHistoryApi {
    override fun getCurrencyInfo(account: BaaSUser, block: (info: CurrencyInfo?, error: NPFError?) -> Unit) {
        return api().getCurrencyInfo(account, block)
    }
}
