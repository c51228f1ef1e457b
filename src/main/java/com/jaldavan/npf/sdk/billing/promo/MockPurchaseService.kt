package com.jaldavan.npf.sdk.billing.promo

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.core.ErrorFactory
import com.jaldavan.npf.sdk.core.model.PurchaseOptions
import com.jaldavan.npf.sdk.core.service.PurchaseService
import com.jaldavan.npf.sdk.billing.api.BaaSApi
import com.jaldavan.npf.sdk.user.BaaSUser
import org.json.JSONObject

/**
 * Mock implementation of [PurchaseService] that sends the "MOCK" store id and an
 * empty receipt to the API.
 *
 * @param apiProvider Lazy provider for [BaaSApi]
 * @param errorFactory [ErrorFactory] for creating SDK error instances
 */
internal class MockPurchaseService(
    private val apiProvider: () -> BaaSApi,
    private val errorFactory: ErrorFactory
) : PurchaseService {

    override fun purchaseProduct(
        account: BaaSUser,
        productId: String,
        block: (PurchaseOptions?, NPFError?) -> Unit
    ) {
        // The same empty-id check as the Google path, so both implementations reject the same
        // input.
        if (productId.isEmpty()) {
            block(null, errorFactory.invalidParameter())
            return
        }

        // The receipt is always an empty JSONObject because the mock has no store purchases to
        // collect.
        apiProvider().purchaseProduct(
            account, "MOCK", productId, JSONObject(), block
        )
    }
}
