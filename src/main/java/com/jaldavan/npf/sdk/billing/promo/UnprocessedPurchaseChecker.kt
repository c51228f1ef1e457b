/*
 * Reports the device's store purchases as virtual-currency transactions and marks those the server
 * has already registered. Each call creates a new billing manager, sets it up, queries purchases
 * and tears it down before the caller's callback runs on each exit path. Purchases pass the
 * reporter's validity and allowed checks. Only those it flags as registration pending are sent to
 * the server as order ids. The returned registered ids then decide each transaction's state in
 * convertPurchases.
 */
package com.jaldavan.npf.sdk.billing.promo

import android.content.Context

import com.android.billingclient.api.Purchase
import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.core.service.ConsumerApi
import com.jaldavan.npf.sdk.billing.api.ProductResponseAdapter
import com.jaldavan.npf.sdk.billing.helper.ErrorReporter
import com.jaldavan.npf.sdk.internal.billing.GoogleBillingManager
import com.jaldavan.npf.sdk.internal.model.Capabilities
import com.jaldavan.npf.sdk.user.BaaSUser
import com.jaldavan.npf.sdk.util.Sha256Hasher
import com.jaldavan.npf.sdk.vcm.VirtualCurrencyTransaction
import com.jaldavan.npf.sdk.vcm.VirtualCurrencyTransactionState

class UnprocessedPurchaseChecker(
    private val helper: ErrorReporter,
    private val context: Context,
    private val capabilities: Capabilities,
    private val api: () -> ProductResponseAdapter,
    private val billingManagerFactory: () -> GoogleBillingManager,
) : ConsumerApi {

    override fun checkUnprocessedPurchases(
        account: BaaSUser,
        block: (List<VirtualCurrencyTransaction>, NPFError?) -> Unit,
    ) {
        val billingManager = billingManagerFactory()
        // Every branch below finishes through this wrapper, so the billing connection is released
        // before the caller hears the result.
        val completeWithTeardown: (List<VirtualCurrencyTransaction>, NPFError?) -> Unit =
            { transactions, error ->
                billingManager.teardown()
                block(transactions, error)
            }

        billingManager.setup(context) { error ->
            if (error != null) {
                // Setup failure ends the call with an empty list and the setup error, and no
                // purchase query is made.
                helper.reportError(VIRTUAL_CURRENCY_ERROR, "checkUnprocessedPurchases#setup", error)
                completeWithTeardown(emptyList(), error)
                return@setup
            }

            billingManager.queryPurchases { purchases, queryError ->
                if (queryError != null) {
                    helper.reportError(
                        VIRTUAL_CURRENCY_ERROR,
                        "checkUnprocessedPurchases#queryPurchases",
                        queryError,
                    )
                    completeWithTeardown(emptyList(), queryError)
                    return@queryPurchases
                }

                // A null purchase list counts as empty. The filters run in order: validity first,
                // then whether the purchase is allowed by the capabilities' purchase settings.
                val inAppPurchases = purchases
                    ?.filter { purchase -> helper.isValidPurchase(purchase) }
                    ?.filter { purchase ->
                        helper.isAllowedPurchase(purchase, capabilities.purchaseSettings())
                    } ?: emptyList()

                // With no eligible purchases the call succeeds with an empty list and skips the
                // server.
                if (inAppPurchases.isEmpty()) {
                    completeWithTeardown(emptyList(), null)
                    return@queryPurchases
                }

                val pending = inAppPurchases.filter { helper.isRegistrationPending(it) }
                // When nothing is pending, registeredUniqueIds is null, so completed purchases
                // come out PURCHASED and others PENDING.
                if (pending.isEmpty()) {
                    completeWithTeardown(convertPurchases(inAppPurchases, null), null)
                    return@queryPurchases
                }

                // Uses the order id, or the SHA-256 hex of the purchase token when the id is null
                // or empty. convertPurchases uses the same rule, so returned ids match. toSet
                // drops duplicates.
                val orderIds = pending
                    .map { purchase ->
                        purchase.orderId.takeUnless { id -> id.isNullOrEmpty() }
                            ?: Sha256Hasher.sha256Hex(purchase.purchaseToken)
                    }
                    .toSet()

                // Only pending purchases are looked up, but all filtered purchases are converted
                // with the returned set.
                api().getRegisteredOrderIds(account, GOOGLE, orderIds) { registeredIds, registerError ->
                    if (registerError != null) {
                        // Unlike the two earlier failures, this error is not passed to
                        // helper.reportError. The caller gets an empty list and the error.
                        completeWithTeardown(emptyList(), registerError)
                        return@getRegisteredOrderIds
                    }

                    completeWithTeardown(
                        convertPurchases(inAppPurchases, registeredIds),
                        null,
                    )
                }
            }
        }
    }

    /**
     * Gives each purchase the same order-id fallback used for the server lookup, so ids match the
     * registered set.
     */
    private fun convertPurchases(
        purchases: List<Purchase>,
        registeredUniqueIds: Set<String>?,
    ): List<VirtualCurrencyTransaction> = purchases.map { purchase ->
        val orderId = purchase.orderId.takeUnless { id -> id.isNullOrEmpty() }
            ?: Sha256Hasher.sha256Hex(purchase.purchaseToken)
        val productId = purchase.sku
        // Purchase state 1 means the purchase has been completed
        val state = when {
            // For example, state 1 with its id in the set gives REGISTERED, state 1 with its id
            // absent gives PURCHASED, and any other state gives PENDING whatever the set holds.
            purchase.purchaseState != 1 -> VirtualCurrencyTransactionState.PENDING
            registeredUniqueIds?.contains(orderId) == true -> VirtualCurrencyTransactionState.REGISTERED
            else -> VirtualCurrencyTransactionState.PURCHASED
        }

        VirtualCurrencyTransaction(
            orderId,
            productId,
            state,
        )
    }

    private companion object {
        private const val VIRTUAL_CURRENCY_ERROR = "virtual_currency_error"
        /**
         * The store name sent with every registered-id lookup.
         */
        private const val GOOGLE = "GOOGLE"
    }
}
