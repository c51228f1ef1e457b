/*
 * Fetches subscription products from the backend for the MOCK store, handing the caller's block
 * straight to fetchProducts, with no billing setup, filtering or price details.
 */
package com.jaldavan.npf.sdk.billing.promo

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.core.provider.ProductProvider
import com.jaldavan.npf.sdk.billing.api.BaaSApi
import com.jaldavan.npf.sdk.subscription.SubscriptionProduct
import com.jaldavan.npf.sdk.user.BaaSUser

class MockSubscriptionProvider(private val apiProvider: () -> BaaSApi) : ProductProvider {

    override fun getProducts(account: BaaSUser, block: (List<SubscriptionProduct>, NPFError?) -> Unit) {
        apiProvider().fetchProducts(
            user = account,
            store = "MOCK",
            block = block
        )
    }
}
