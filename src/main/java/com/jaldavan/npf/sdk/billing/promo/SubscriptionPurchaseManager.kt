/*
 * Connects a subscription service to Google Play Billing and to the BaaS backend, always naming
 * the store as "GOOGLE". Listing and refreshing are forwarded straight to the API. Syncing and
 * purchasing each create their own GoogleBillingManager and run the same chain: setup, then a
 * check for subscription support, then a purchase query or a purchase flow, then a report to the
 * BaaS, and only after that the acknowledgment of unacknowledged purchases. A local done function
 * tears the manager down before calling back, and every success or error branch in the chain ends
 * by calling it.
 */
package com.jaldavan.npf.sdk.billing.promo

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.domain.ErrorFactory
import com.jaldavan.npf.sdk.domain.model.PurchaseOptions
import com.jaldavan.npf.sdk.domain.service.SubscriptionService2
import com.jaldavan.npf.sdk.billing.api.BaaSApi
import com.jaldavan.npf.sdk.billing.helper.BillingHelper
import com.jaldavan.npf.sdk.internal.billing.GoogleBillingManager
import com.jaldavan.npf.sdk.subscription.SubscriptionPurchase
import com.jaldavan.npf.sdk.user.BaaSUser

/**
 * The activity, the API and the billing managers are all passed in as lambdas, so each is resolved
 * only when a call needs it. Each billing flow asks billingManagerFactory for its own manager and
 * tears it down itself, so managers are never shared between calls.
 */
internal class SubscriptionPurchaseManager(
        private val helper: BillingHelper,
        private val activityProvider: () -> Activity,
        private val context: Context,
        private val api: () -> BaaSApi,
        private val billingManagerFactory: () -> GoogleBillingManager,
        private val errorFactory: ErrorFactory
) : SubscriptionService2 {

    /**
     * Only asks the backend, with no local billing client, and passes its block through unchanged.
     */
    override fun listSubscriptions(account: BaaSUser, block: (List<SubscriptionPurchase>?, NPFError?) -> Unit) {
        api().getSubscriptions(account, "GOOGLE", block)
    }

    override fun refreshSubscriptions(account: BaaSUser, block: (List<SubscriptionPurchase>?, NPFError?) -> Unit) {
        api().refreshSubscriptions(account, "GOOGLE", block)
    }

    /**
     * Reconciles the purchases held by the Play client with the BaaS and returns the backend's
     * subscription list.
     */
    override fun updatePurchases(account: BaaSUser, block: (List<SubscriptionPurchase>?, NPFError?) -> Unit) {
        val manager = billingManagerFactory()

        // Teardown runs before the caller's block, so the manager is already released when the
        // result arrives.
        fun done(subscriptionsAndPurchases: List<SubscriptionPurchase>, error: NPFError?) {
            manager.teardown()
            block(subscriptionsAndPurchases, error)
        }

        manager.setup(context) { setupError ->
            if (setupError != null) {
                helper.logError("updatePurchases/setup", setupError)
                // On a failure the block receives an empty list, not null, together with the
                // error.
                done(listOf(), setupError)
            } else {
                manager.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS) { featureTypeError ->
                    if (featureTypeError != null) {
                        helper.logError("updatePurchases/isFeatureSupported", featureTypeError)
                        done(listOf(), featureTypeError)
                    } else {
                        manager.queryPurchases { purchases, queryError ->
                            if (queryError != null) {
                                helper.logError("updatePurchases/queryPurchases", queryError)
                                done(listOf(), queryError)
                            } else {
                                // Only subscription items in the purchased state are sent. If
                                // queryPurchases returned a null list, the safe-call chain passes
                                // null to toPurchaseJson.
                                val googlePurchaseJson = helper.toPurchaseJson(purchases
                                        ?.filter { helper.isSubscription(it) }
                                        ?.filter { helper.isPurchased(it) })
                                // The backend update comes before any acknowledgment, so a failed
                                // update leaves every purchase unacknowledged and returns its
                                // error without logging it here.
                                api().updatePurchases(account, "GOOGLE", googlePurchaseJson) onBaasComplete@{ subscriptions, updateError ->
                                    if (updateError != null) {
                                        done(listOf(), updateError)
                                        return@onBaasComplete // early return
                                    }

                                    // If needed, acknowledge purchases
                                    val purchasesToAcknowledge = purchases
                                            ?.filter { helper.isSubscription(it) }
                                            ?.filter { helper.isPurchased(it) }
                                            ?.filter { !it.isAcknowledged }
                                            ?: emptyList()
                                    // For example, with three purchased subscriptions of which one
                                    // is already acknowledged, two tokens are collected here.
                                    val purchaseTokens = purchasesToAcknowledge.map { it.purchaseToken }
                                    // When there is nothing to acknowledge, the backend's list is
                                    // returned directly and the acknowledge call is skipped.
                                    if (purchaseTokens.isEmpty()) {
                                        done(subscriptions, null)
                                    } else {
                                        manager.acknowledgePurchases(purchaseTokens) { ackPurchaseErrorMap ->
                                            helper.logAcknowledgeErrors("purchase", purchaseTokens, ackPurchaseErrorMap)
                                            // Any acknowledgment failure discards the backend's
                                            // list even though the update succeeded. Only the
                                            // first error in the map's iteration order is
                                            // reported, though every failure is logged on the line
                                            // above.
                                            if (ackPurchaseErrorMap.isNotEmpty()) {
                                                done(listOf(), ackPurchaseErrorMap.values.first())
                                            } else {
                                                done(subscriptions, null)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Launches a Play purchase for one product, registers the result with the BaaS, then
     * acknowledges it. The callback gets null only on success.
     */
    override fun purchase(account: BaaSUser, productId: String, options: PurchaseOptions?, callback: (NPFError?) -> Unit) {
        val manager = billingManagerFactory()

        fun done(error: NPFError?) {
            manager.teardown()
            callback(error)
        }

        manager.setup(context) { setupError ->
            if (setupError != null) {
                helper.logError("purchase/setup", setupError)
                done(setupError)
            } else {
                manager.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS) { featureTypeError ->
                    if (featureTypeError != null) {
                        helper.logError("purchase/isFeatureSupported", featureTypeError)
                        done(featureTypeError)
                    } else {
                        // Details are requested for this single product id. A lookup error ends
                        // the flow before the empty-result check runs.
                        manager.getProductDetailsList(listOf(productId)) onSkuDetailsCompletion@{ skuDetailsList, skuDetailsError ->
                            if (skuDetailsError != null) {
                                helper.logError("purchase/getProductDetailsList", skuDetailsError)
                                done(skuDetailsError)
                                return@onSkuDetailsCompletion // early return
                            }

                            // A null or empty list is turned into a product-not-available error,
                            // so the purchase flow is never launched.
                            if (skuDetailsList.isNullOrEmpty()) {
                                val nskuDetailsError = errorFactory.createProductNotAvailableError()
                                helper.logError("purchase/getProductDetailsList", nskuDetailsError)
                                done(nskuDetailsError)
                                return@onSkuDetailsCompletion // early return
                            }

                            // Only the first returned detail is used, which matches the single id
                            // requested.
                            val skuDetails = skuDetailsList.first()
                            // The completion handler is built once so that both
                            // initiatePurchaseFlow overloads below share it.
                            val onPurchaseCompleted: (List<Purchase>?, NPFError?) -> Unit = onPurchaseCompleted@{ googlePurchaseList, googlePurchaseError ->
                                if (googlePurchaseError != null) {
                                    helper.logError("purchase/initiatePurchaseFlow", googlePurchaseError)
                                    done(googlePurchaseError)
                                    return@onPurchaseCompleted // early return
                                }

                                // If needed, acknowledge purchases
                                val purchasesToAcknowledge = googlePurchaseList
                                        ?.filter { helper.isSubscription(it) }
                                        ?.filter { helper.isPurchased(it) }
                                        ?.filter { !it.isAcknowledged }
                                        ?: emptyList()
                                // This branch is taken when the flow returned no new subscription
                                // that still needs acknowledging, including when every returned
                                // purchase is already acknowledged. Such a result counts as
                                // success only with the DEFERRED proration mode, where no purchase
                                // is expected yet; otherwise it becomes a no-purchase-found error.
                                if (purchasesToAcknowledge.isEmpty()) {
                                    if (options != null && BillingFlowParams.ProrationMode.DEFERRED == options.prorationMode()) {
                                        // Success for the deferred case
                                        done(null)
                                        return@onPurchaseCompleted // early return
                                    }

                                    // Failure
                                    val error = errorFactory.createNoPurchaseFoundError()
                                    helper.logError("purchase/initiatePurchaseFlow", error)
                                    done(error)
                                    return@onPurchaseCompleted //early return
                                }

                                // Must contact the Baas before acknowledging
                                val googlePurchaseListJson = helper.toPurchaseJson(googlePurchaseList
                                        ?.filter { helper.isSubscription(it) }
                                        ?.filter { helper.isPurchased(it) })
                                // Registration sends every purchased subscription from the flow,
                                // including already acknowledged ones, while only the
                                // unacknowledged subset is acknowledged afterwards. A backend
                                // error stops the flow before any acknowledgment.
                                api().registerPurchase(account, "GOOGLE", googlePurchaseListJson) baasOnComplete@{ baasError ->
                                    if (baasError != null) {
                                        done(baasError)
                                        return@baasOnComplete // early return
                                    }

                                    val purchaseTokens = purchasesToAcknowledge.map { it.purchaseToken }
                                    // Unlike updatePurchases, success here returns no data, only a
                                    // null error.
                                    manager.acknowledgePurchases(purchaseTokens) { ackPurchaseErrorMap ->
                                        helper.logAcknowledgeErrors("purchase", purchaseTokens, ackPurchaseErrorMap)
                                        // If several acknowledgments fail, only the first error in
                                        // the map's iteration order reaches the callback.
                                        if (ackPurchaseErrorMap.isNotEmpty()) {
                                            done(ackPurchaseErrorMap.values.first())
                                        } else {
                                            done(null)
                                        }
                                    }
                                }
                            }
                            // Without options a plain purchase is launched. With options, the old
                            // SKU, the old purchase token and the proration mode are passed so
                            // that Play treats the purchase as a change to an existing
                            // subscription.
                            if (options == null) {
                                manager.initiatePurchaseFlow(activityProvider(), skuDetails, onPurchaseCompleted)
                            } else {
                                manager.initiatePurchaseFlow(activityProvider(), skuDetails, options.oldSku(), options.oldPurchaseToken(), options.prorationMode(),
                                        onPurchaseCompleted)
                            }
                        }
                    }
                }
            }
        }
    }
}
