/*
 * Fetches the subscription products the backend lists for the Google store and merges each one
 * with its Play billing details. getProducts runs a chain of callbacks: set up a fresh billing
 * manager, check subscription support, fetch products from BaaSApi, then ask the billing manager
 * for details of the accepted product ids. Every branch ends in responseBlock, which tears the
 * manager down before calling the caller's block, so each call creates and releases its own
 * manager.
 */
package com.jaldavan.npf.sdk.billing.promo

import android.content.Context
import com.android.billingclient.api.BillingClient.FeatureType
import com.android.billingclient.api.SkuDetails
import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.core.provider.ProductProvider
import com.jaldavan.npf.sdk.billing.api.BaaSApi
import com.jaldavan.npf.sdk.billing.helper.BillingHelper
import com.jaldavan.npf.sdk.internal.billing.BillingPriceFormatter
import com.jaldavan.npf.sdk.internal.billing.GoogleBillingManager
import com.jaldavan.npf.sdk.subscription.SubscriptionProduct
import com.jaldavan.npf.sdk.user.BaaSUser
import java.math.BigDecimal

class GoogleSubscriptionProvider(
    private val billingHelper: BillingHelper,
    private val context: Context,
    private val apiProvider: () -> BaaSApi,
    private val billingManagerFactory: () -> GoogleBillingManager
) : ProductProvider {

    override fun getProducts(account: BaaSUser, block: (List<SubscriptionProduct>, NPFError?) -> Unit) {
        // A new manager is made on each call and not stored, so concurrent getProducts calls do
        // not share one.
        val billingManager = billingManagerFactory()
        // Wrapping the caller's block keeps teardown in one place; any new exit path has to call
        // responseBlock rather than block, or the manager is left set up.
        val responseBlock: (List<SubscriptionProduct>, NPFError?) -> Unit = { products, error ->
            billingManager.teardown()
            block(products, error)
        }

        billingManager.setup(context) { error ->
            if (error != null) {
                billingHelper.logError("getProducts/setup", error)
                responseBlock(emptyList(), error)
                return@setup
            }

            billingManager.isFeatureSupported(FeatureType.SUBSCRIPTIONS) { subsError: NPFError? ->
                if (subsError != null) {
                    billingHelper.logError("getProducts/isFeatureSupported", subsError)
                    responseBlock(emptyList(), subsError)
                    return@isFeatureSupported
                }

                apiProvider().fetchProducts(
                    user = account,
                    store = "GOOGLE",
                    block = { products: List<SubscriptionProduct>, fetchError: NPFError? ->
                        if (fetchError != null) {
                            // A backend fetch error is passed on with an empty list and without a
                            // logError call.
                            responseBlock(emptyList(), fetchError)
                            return@fetchProducts
                        }

                        if (products.isEmpty()) {
                            // An empty backend list ends the call here with no error, and the
                            // billing details step is skipped.
                            responseBlock(emptyList(), null)
                            return@fetchProducts
                        }

                        // Keep only the products the helper accepts
                        val validProducts = products
                            .filter { billingHelper.isProductValid(it) }

                        // NOTE: Make Map with key (productId) and value (product)
                        //  to retrieve products easily
                        val baasProducts = validProducts.map { Pair(it.productId, it) }.toMap()
                        val skuList = ArrayList<String>(baasProducts.keys)

                        billingManager.getProductDetailsList(skuList) { result, detailError ->
                            if (detailError != null) {
                                billingHelper.logError("getProducts/getProductDetailsList", detailError)
                                responseBlock(emptyList(), detailError)
                                return@getProductDetailsList
                            }

                            // baasProducts was keyed by productId with toMap, so for duplicate ids
                            // the last product wins and only that one can be matched; an empty
                            // filter result still reaches getProductDetailsList, with an empty sku
                            // list.
                            responseBlock(buildSubscriptionProducts(baasProducts, result), null)
                        }
                    })
            }
        }
    }

    /**
     * Joins billing details to backend products where sku equals productId; details with no
     * matching product are dropped, and the output follows the order of result, not the backend
     * list.
     */
    private fun buildSubscriptionProducts(
        baasProducts: Map<String, SubscriptionProduct>,
        result: List<SkuDetails>?
    ): List<SubscriptionProduct> {
        // A null details list yields an empty list, even though no error is reported.
        if (result == null) return emptyList()

        val verifyProducts = mutableListOf<SubscriptionProduct>()
        result.forEach {
            val product = baasProducts[it.sku]
            if (product != null) {
                // priceAmountMicros is in millionths of the currency unit, so moving the point six
                // places gives the amount, e.g. 1990000 becomes 1.990000, which
                // BillingPriceFormatter then formats with the currency code.
                val price = BigDecimal(it.priceAmountMicros).movePointLeft(6)
                val currencyString = it.priceCurrencyCode
                val localizedPrice = BillingPriceFormatter.format(currencyString, price)
                // copy leaves the backend product unchanged and fills the listed fields from the
                // SkuDetails, while price keeps the raw micros value.
                verifyProducts.add(
                    product.copy(
                        iosCategoryType = it.subscriptionPeriod,
                        iosIntroductoryOfferPeriodCount = it.freeTrialPeriod,
                        iosIntroductoryOfferPeriod = it.introductoryPricePeriod,
                        iosIntroductoryOfferLocalizedPrice = it.introductoryPriceCycles.toString(),
                        iosIntroductoryOfferType = it.title,
                        iosDescription = it.description,
                        iosLocalizedPrice = localizedPrice,
                        iosLocaleIdentifier = it.priceCurrencyCode,
                        price = it.priceAmountMicros,
                        androidSubscriptionPeriod = it.introductoryPrice,
                        androidPrice = it.introductoryPriceAmountMicros
                    )
                )
            }
        }
        return verifyProducts
    }
}
