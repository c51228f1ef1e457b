/*
 * Forwards each subscription call straight to the BaaS API under the store id "MOCK", with no
 * device billing involved. Restore sends an empty receipt. Purchase sends a receipt holding only
 * the product id. Callbacks are handed to the API unchanged.
 */
package com.jaldavan.npf.sdk.billing.promo

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.core.model.PurchaseOptions
import com.jaldavan.npf.sdk.core.service.SubscriptionService2
import com.jaldavan.npf.sdk.billing.api.BaaSApi
import com.jaldavan.npf.sdk.subscription.SubscriptionPurchase
import com.jaldavan.npf.sdk.user.BaaSUser
import com.jaldavan.npf.sdk.util.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * Mock implementation of [SubscriptionService2] that always passes the "MOCK" store id to the API.
 *
 * @param apiProvider Lazy provider for [BaaSApi]
 */
internal class MockSubscriptionService(
    private val apiProvider: () -> BaaSApi
) : SubscriptionService2 {

    companion object {
        private val LOG_TAG = "k"
    }

    override fun getSubscriptions(account: BaaSUser, block: (List<SubscriptionPurchase>, NPFError?) -> Unit) {
        apiProvider().getSubscriptions(account, "MOCK", block)
    }

    override fun getPurchases(account: BaaSUser, block: (List<SubscriptionPurchase>, NPFError?) -> Unit) {
        apiProvider().getPurchases(account, "MOCK", block)
    }

    override fun restoreSubscriptions(account: BaaSUser, block: (List<SubscriptionPurchase>, NPFError?) -> Unit) {
        val receipt = JSONObject() // Empty receipt
        apiProvider().restoreSubscriptions(account, "MOCK", receipt, block)
    }

    override fun purchaseSubscription(
        account: BaaSUser,
        productId: String,
        options: PurchaseOptions?,
        block: (NPFError?) -> Unit
    ) {
        val receipt = makeReceipt(productId)
        apiProvider().purchaseSubscription(account, "MOCK", receipt, block)
    }

    /**
     * Example: a product id "sub1" gives the receipt {"productId":"sub1"}.
     */
    fun makeReceipt(productId: String): JSONObject {
        val receipt = JSONObject()
        // org.json declares that put can throw JSONException; if it does, the error is logged and
        // the receipt is returned without the field, so the purchase request is still sent.
        try {
            receipt.put("productId", productId)
        } catch (e: JSONException) {
            Logger.logErrorWithCause(LOG_TAG, "makeReceipt", e)
        }
        return receipt
    }
}
