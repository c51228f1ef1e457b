/*
 * Finds subscription purchases on the device that are not yet acknowledged and returns them as
 * transactions, using Google Play Billing. Each check takes a new billing manager from the
 * factory. It then nests setup, the subscription feature check and the purchase query, and each
 * step runs only after the previous one succeeds. Every outcome goes through a wrapper that tears
 * the manager down before calling the caller's block, including errors and empty results.
 */
package com.jaldavan.npf.sdk.billing.promo

import android.content.Context
import com.android.billingclient.api.Purchase
import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.core.service.SubscriptionRestoreHandler
import com.jaldavan.npf.sdk.billing.helper.BillingHelper
import com.jaldavan.npf.sdk.internal.billing.GoogleBillingManager
import com.jaldavan.npf.sdk.subscription.SubscriptionTransaction
import com.jaldavan.npf.sdk.subscription.SubscriptionTransactionState
import com.jaldavan.npf.sdk.user.BaaSUser

/**
 * [SubscriptionRestoreHandler] implementation using Google Play Billing.
 *
 * Queries the device for unprocessed (unacknowledged) purchases using
 * [GoogleBillingManager.queryPurchases], keeps the subscription purchases,
 * and converts them to [SubscriptionTransaction] objects.
 */
internal class GoogleUnprocessedPurchaseChecker(
    private val helper: BillingHelper,
    private val context: Context,
    private val billingManagerFactory: () -> GoogleBillingManager
) : SubscriptionRestoreHandler {

    override fun checkUnprocessedPurchases(
        account: BaaSUser,
        block: (List<SubscriptionTransaction>, NPFError?) -> Unit
    ) {
        // Capture billingManager reference for teardown
        val billingManager = billingManagerFactory()
        // Each path below calls this once and then returns, so teardown happens once per check;
        // errors are paired with an empty list, never with null.
        val cleanupAndReport: (List<SubscriptionTransaction>, NPFError?) -> Unit = { transactions, error ->
            billingManager.teardown()
            block(transactions, error)
        }

        // Setup BillingClient
        billingManager.setup(context) fin@{ setupError ->
            if (setupError != null) {
                // After reporting under a step-specific tag, the labelled return stops the flow,
                // so the feature check and query never run after a failed setup.
                helper.reportError("checkUnprocessedPurchases/setup", setupError)
                cleanupAndReport(emptyList(), setupError)
                return@fin
            }

            // Check subscription feature support
            billingManager.isFeatureSupported("subscriptions") fin2@{ featureError ->
                if (featureError != null) {
                    helper.reportError("checkUnprocessedPurchases/isFeatureSupported", featureError)
                    cleanupAndReport(emptyList(), featureError)
                    return@fin2
                }

                // Query unprocessed purchases
                billingManager.queryPurchases fin3@{ purchases, queryError ->
                    if (queryError != null) {
                        helper.reportError("checkUnprocessedPurchases/queryPurchases", queryError)
                        cleanupAndReport(emptyList(), queryError)
                        return@fin3
                    }

                    // A null list and an empty list both end with an empty list and no error; a
                    // missing purchase list is not treated as a failure.
                    if (purchases.isNullOrEmpty()) {
                        // No purchases at all
                        cleanupAndReport(emptyList(), null)
                        return@fin3
                    }

                    // Keep subscription purchases that are not acknowledged yet
                    val qualifying = purchases
                        .filter { helper.isSubscriptionPurchase(it) && !it.isAcknowledged }

                    // Example: two subscription purchases, one already acknowledged, plus one
                    // non-subscription purchase leave exactly one qualifying purchase, so the flow
                    // continues.
                    if (qualifying.isEmpty()) {
                        // No unprocessed subscription purchases
                        cleanupAndReport(emptyList(), null)
                        return@fin3
                    }

                    // Each qualifying purchase becomes one transaction, in the same order. Any
                    // purchase state other than PURCHASED maps to PENDING, including Play
                    // Billing's UNSPECIFIED_STATE.
                    val transactions = qualifying.map { purchase ->
                        val state = if (Purchase.PurchaseState.PURCHASED == purchase.purchaseState) {
                            SubscriptionTransactionState.PURCHASED
                        } else {
                            SubscriptionTransactionState.PENDING
                        }
                        SubscriptionTransaction(purchase.orderId, purchase.sku, state)
                    }
                    cleanupAndReport(transactions, null)
                }
            }
        }
    }
}
