/*
 * Sends the user's Google Play purchases to the backend as ownership updates. updateOwnerships
 * sets up a fresh billing manager, checks subscription support, queries purchases, filters them
 * and posts the resulting JSON to BaaSApi with store GOOGLE. Every exit goes through
 * responseBlock, which tears the manager down before calling the caller's block, so each call
 * creates and releases its own manager.
 */
package com.jaldavan.npf.sdk.billing.promo

import android.content.Context
import com.android.billingclient.api.BillingClient.FeatureType
import com.android.billingclient.api.Purchase
import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.core.model.Ownership
import com.jaldavan.npf.sdk.core.provider.OwnershipProvider
import com.jaldavan.npf.sdk.billing.api.BaaSApi
import com.jaldavan.npf.sdk.billing.helper.BillingHelper
import com.jaldavan.npf.sdk.internal.billing.GoogleBillingManager
import com.jaldavan.npf.sdk.user.BaaSUser

class OwnershipUpdater(
    private val billingHelper: BillingHelper,
    private val context: Context,
    private val apiProvider: () -> BaaSApi,
    private val billingManagerFactory: () -> GoogleBillingManager
) : OwnershipProvider {

    override fun updateOwnerships(account: BaaSUser, block: (Ownership, NPFError?) -> Unit) {
        val billingManager = billingManagerFactory()
        val responseBlock: (Ownership, NPFError?) -> Unit = { ownerships, error ->
            billingManager.teardown()
            block(ownerships, error)
        }

        billingManager.setup(context) { error ->
            if (error != null) {
                billingHelper.logError("updateOwnerships/setup", error)
                // Each billing failure is logged and answered with Ownership(-1, -1) alongside the
                // error.
                responseBlock(Ownership(-1, -1), error)
                return@setup
            }

            billingManager.isFeatureSupported(FeatureType.SUBSCRIPTIONS) { subsError ->
                if (subsError != null) {
                    billingHelper.logError("updateOwnerships/isFeatureSupported", subsError)
                    responseBlock(Ownership(-1, -1), subsError)
                    return@isFeatureSupported
                }

                billingManager.queryPurchases { purchases: List<Purchase>?, queryError ->
                    if (queryError != null) {
                        billingHelper.logError("updateOwnerships/queryPurchases", queryError)
                        responseBlock(
                            Ownership(-1, -1),
                            queryError
                        )
                        return@queryPurchases
                    }

                    // A purchase must pass the signature check and then the purchase state check;
                    // a null purchases list stays null through the safe calls and reaches
                    // buildPurchaseJson as null.
                    val validPurchases = purchases
                        ?.filter { billingHelper.isSignatureValid(it) }
                        ?.filter { billingHelper.isPurchaseStateValid(it) }

                    val purchasesJson = billingHelper.buildPurchaseJson(validPurchases)
                    // responseBlock is the backend callback, so teardown happens inside that
                    // callback rather than before the request is sent.
                    apiProvider().postOwnerships(
                        user = account,
                        store = "GOOGLE",
                        transaction = purchasesJson,
                        block = responseBlock
                    )
                }
            }
        }
    }
}
