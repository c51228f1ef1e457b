package com.jaldavan.npf.sdk.billing.promo

import android.app.Application
import android.content.Context
import com.jaldavan.npf.sdk.util.Logger
import org.json.JSONException
import org.json.JSONObject
import java.math.BigDecimal

/**
 * Provides interface TransactionRepository
 */
class TransactionStore(private val application: Application) : TransactionRepository {

    companion object {
        private val TAG = "b"
    }

    /**
     * Gets purchased product info from local storage.
     * @param productIds List of product id
     * @return Map of product id to transaction info. Entries that cannot be parsed are skipped.
     */
    override fun getTransactions(productIds: List<String>): Map<String, JSONObject> {
        // Gets purchased product info from local storage
        val pref = application.getSharedPreferences(
            "transactionData",
            Context.MODE_PRIVATE
        )
        // Keys absent from storage are dropped before parsing, so the result may hold fewer
        // entries than productIds; an empty list gives an empty map.
        return productIds.filter { pref.contains(it) }.mapNotNull {
            try {
                // A stored value that is not valid JSON throws JSONException and is skipped here
                // rather than failing the whole lookup.
                it to JSONObject(pref.getString(it, null))
            } catch (e: JSONException) {
                null
            }
        }.toMap()
    }

    /**
     * Saves transaction info.
     * @param sku Product id
     * @param price Price
     * @param priceCode Price code
     * @param customAttribute Custom Attribute
     */
    override fun saveTransaction(sku: String, price: BigDecimal?, priceCode: String?, customAttribute: String?, purchaseProductInfo: String?): Boolean {
        var result = false
        // Prepares for access local storage of shared preferences
        val pref = application.getSharedPreferences(
            "transactionData",
            Context.MODE_PRIVATE
        )
        val edit = pref.edit()

        // Saves data needing to make promotion codes
        val data = JSONObject()
        try {
            data.put("sku", sku)
            // Null fields are stored as JSONObject.NULL so every saved record keeps all five keys,
            // with a JSON null where no value was given.
            data.put("price", price ?: JSONObject.NULL)
            data.put("priceCode", priceCode ?: JSONObject.NULL)
            data.put("customAttribute", customAttribute ?: JSONObject.NULL)
            data.put("purchaseProductInfo", purchaseProductInfo ?: JSONObject.NULL)
            // The record is keyed by sku, so saving the same sku again replaces the earlier
            // transaction.
            edit.putString(sku, data.toString())
            // apply writes asynchronously, so true means the edit was queued, not that it reached
            // disk.
            edit.apply()
            result = true
        } catch (e: JSONException) {
            // On a JSON error nothing is written and false is returned.
            Logger.logError(TAG, e.message)
        }
        return result
    }
}
