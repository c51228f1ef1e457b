package com.jaldavan.npf.sdk.billing.promo

import org.json.JSONObject
import java.math.BigDecimal

/**
 * This class manages transaction info.
 * Transaction info is used for exchanging promotion codes.
 */
interface TransactionRepository {
    /**
     * Gets transaction info.
     * @param productIds Product id
     * @return Map<Product id, transaction info(JSONObject)>
     */
    fun getTransactions(productIds: List<String>): Map<String, JSONObject>

    /**
     * Saves transaction info.
     * @param sku Product id
     * @param price Price
     * @param priceCode Price code
     * @param customAttribute Custom Attribute
     * @param purchaseProductInfo purchase.productInfo
     */
    fun saveTransaction(sku: String, price: BigDecimal?, priceCode: String?, customAttribute: String?, purchaseProductInfo: String?): Boolean
}
