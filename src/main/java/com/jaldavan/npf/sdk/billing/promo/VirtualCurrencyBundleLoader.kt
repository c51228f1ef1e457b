/*
 * Loads virtual currency bundles from the purchase service and fills in their prices, titles and
 * descriptions from Google billing product details. getBundles sets up a billing manager, asks the
 * service for bundles, then requests store details for their SKUs and merges the two by SKU. Every
 * outcome passes through one wrapper that tears the manager down before calling back, so calls
 * nest strictly: setup, bundle fetch, details fetch.
 */
package com.jaldavan.npf.sdk.billing.promo

import android.content.Context
import com.android.billingclient.api.SkuDetails
import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.billing.api.ProductResponseAdapter
import com.jaldavan.npf.sdk.billing.helper.ErrorReporter
import com.jaldavan.npf.sdk.domain.repository.PurchaseServiceApi
import com.jaldavan.npf.sdk.internal.billing.BillingPriceFormatter
import com.jaldavan.npf.sdk.internal.billing.GoogleBillingManager
import com.jaldavan.npf.sdk.user.BaaSUser
import com.jaldavan.npf.sdk.vcm.VirtualCurrencyBundle
import java.math.BigDecimal

internal class VirtualCurrencyBundleLoader(
    private val helper: ErrorReporter,
    private val context: Context,
    private val api: () -> ProductResponseAdapter,
    private val billingManagerFactory: () -> GoogleBillingManager
) : PurchaseServiceApi {

    override fun getBundles(account: BaaSUser, block: (bundles: List<VirtualCurrencyBundle>, error: NPFError?) -> Unit) {
        // The factory is called once per request, and this manager is used only inside this
        // request's callbacks.
        val billingManager = billingManagerFactory()
        // Every result goes through here so the billing connection is always released
        val teardownBlock = { bundles: List<VirtualCurrencyBundle>, error: NPFError? ->
            billingManager.teardown()
            block(bundles, error)
        }

        billingManager.setup(context) { error ->
            if (error != null) {
                helper.report("virtual_currency_error", "getBundles#setup", error)
                teardownBlock(emptyList(), error)
                return@setup
            }

            // The platform is fixed to "GOOGLE" here, and the returned SKUs are then looked up in
            // Google billing.
            api().getBundles(account, "GOOGLE") { bundles, apiError ->
                if (apiError != null) {
                    teardownBlock(emptyList(), apiError)
                    return@getBundles
                }
                // An empty list ends the request with no error and skips the store query.
                if (bundles.isEmpty()) {
                    teardownBlock(emptyList(), null)
                    return@getBundles
                }

                // If two bundles share a SKU, associateBy keeps the later one, so at most one
                // result comes back for that SKU.
                val bundlesMap = bundles.associateBy({ it.sku }, { it })
                billingManager.getProductDetailsList(ArrayList(bundlesMap.keys)) { products, billingError ->
                    if (billingError != null) {
                        helper.report("virtual_currency_error", "getBundles#getProductDetailsList", billingError)
                        teardownBlock(emptyList(), billingError)
                        return@getProductDetailsList
                    }

                    val result = mergeSkuDetails(bundlesMap, products)
                    teardownBlock(result, null)
                }
            }
        }
    }

    private fun mergeSkuDetails(
        bundlesMap: Map<String, VirtualCurrencyBundle>,
        products: List<SkuDetails>?
    ): List<VirtualCurrencyBundle> {
        // A null product list gives an empty result even though no error was reported.
        if (products == null) return emptyList()

        val result = mutableListOf<VirtualCurrencyBundle>()
        // The result follows the store's order, and it drops both bundles that the store left out
        // and products with no matching bundle.
        products.forEach { billingProductDetails ->
            val currencyBundle = bundlesMap[billingProductDetails.sku]
            if (currencyBundle != null) {
                // Store prices are given in micros
                val price = BigDecimal(billingProductDetails.priceAmountMicros).movePointLeft(6)
                val currencyCode = billingProductDetails.priceCurrencyCode
                // The formatter gets the converted amount, not micros.
                val formattedPrice = BillingPriceFormatter.format(currencyCode, price)
                // copy keeps the bundle's other fields and replaces only the ones taken from the
                // store.
                result.add(currencyBundle.copy(
                    price = price,
                    priceCurrencyCode = billingProductDetails.priceCurrencyCode,
                    formattedPrice = formattedPrice,
                    title = billingProductDetails.title,
                    description = billingProductDetails.description
                ))
            }
        }
        return result
    }
}
