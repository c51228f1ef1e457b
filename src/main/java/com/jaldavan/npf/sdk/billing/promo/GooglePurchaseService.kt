/*
 * Starts a product purchase through Google Play Billing and sends it to the BaaS purchase API
 * under the store id "GOOGLE". Three billing calls are nested callbacks: setup, the subscription
 * feature check, then the purchase query. Each runs only if the one before it reported no error. A
 * new manager comes from the factory on every call, and every later exit ends through one wrapper
 * that tears that manager down.
 */
package com.jaldavan.npf.sdk.billing.promo

import android.content.Context
import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.core.ErrorFactory
import com.jaldavan.npf.sdk.core.model.PurchaseOptions
import com.jaldavan.npf.sdk.core.service.PurchaseService
import com.jaldavan.npf.sdk.billing.api.BaaSApi
import com.jaldavan.npf.sdk.billing.helper.BillingHelper
import com.jaldavan.npf.sdk.internal.billing.GoogleBillingManager
import com.jaldavan.npf.sdk.user.BaaSUser

/**
 * [PurchaseService] implementation using Google Play Billing.
 *
 * Collects the existing subscription purchases via [GoogleBillingManager] and sends
 * them together with the product id to the BaaS server.
 */
internal class GooglePurchaseService(
    private val helper: BillingHelper,
    private val context: Context,
    private val apiProvider: () -> BaaSApi,
    private val billingManagerFactory: () -> GoogleBillingManager,
    private val errorFactory: ErrorFactory
) : PurchaseService {

    override fun purchaseProduct(
        account: BaaSUser,
        productId: String,
        block: (PurchaseOptions?, NPFError?) -> Unit
    ) {
        // An empty id fails at once with an invalid-parameter error; no billing manager has been
        // created yet, so nothing needs teardown on this path.
        if (productId.isEmpty()) {
            block(null, errorFactory.invalidParameter())
            return
        }

        // Capture billingManager reference for teardown in the callback
        val billingManager = billingManagerFactory()
        // Also handed to the API as its completion callback, so teardown runs for billing errors
        // and for the server's answer alike, and always before the caller's block.
        val cleanupAndReport: (PurchaseOptions?, NPFError?) -> Unit = { opts, error ->
            billingManager.teardown()
            block(opts, error)
        }

        // Setup BillingClient
        billingManager.setup(context) fin@{ setupError ->
            if (setupError != null) {
                // Each failing step is reported with a tag naming it; the labelled return keeps
                // the later billing calls from running.
                helper.reportError("purchase/setup", setupError)
                cleanupAndReport(null, setupError)
                return@fin
            }

            // Check subscription feature support
            billingManager.isFeatureSupported("subscriptions") fin2@{ featureError ->
                if (featureError != null) {
                    helper.reportError("purchase/isFeatureSupported", featureError)
                    cleanupAndReport(null, featureError)
                    return@fin2
                }

                // Build receipt data from existing purchases
                billingManager.queryPurchases fin3@{ purchases, queryError ->
                    if (queryError != null) {
                        helper.reportError("purchase/queryPurchases", queryError)
                        cleanupAndReport(null, queryError)
                        return@fin3
                    }

                    // A null list stays null through both safe-call filters, and let still runs,
                    // so buildReceipt receives null. Example: three purchases, two of them
                    // subscriptions and one of those valid, give a receipt built from one
                    // purchase.
                    val receiptData = purchases
                        ?.filter { p -> helper.isSubscriptionPurchase(p) }
                        ?.filter { p -> helper.isPurchaseValid(p) }
                        .let { helper.buildReceipt(it) }

                    // Call BaaS purchase API
                    apiProvider().purchaseProduct(
                        account, "GOOGLE", productId, receiptData, cleanupAndReport
                    )
                }
            }
        }
    }
}
