/*
 * Drives promo code check and exchange for Google Play purchases. Each call builds a fresh billing
 * manager, sets it up, queries purchases, keeps those in the PURCHASED state, and asks the server
 * API for bundles keyed by SKU. Checking only narrows the server's bundles to SKUs the user owns.
 * Exchanging also sends a consume request built from the matching purchases and stored transaction
 * data, then consumes on the device the purchases the server accepted. Every exit runs through one
 * wrapping callback that tears the manager down before calling the caller's block, and an exchange
 * started while another is pending is rejected.
 */
package com.jaldavan.npf.sdk.billing.promo

import android.app.Application
import com.android.billingclient.api.Purchase
import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.billing.api.Api
import com.jaldavan.npf.sdk.billing.helper.ConsumeRequestFactory
import com.jaldavan.npf.sdk.domain.ErrorFactory
import com.jaldavan.npf.sdk.domain.service.InappConsumeHandler
import com.jaldavan.npf.sdk.internal.billing.GoogleBillingManager
import com.jaldavan.npf.sdk.internal.model.Capabilities
import com.jaldavan.npf.sdk.promo.PromoCodeBundle
import com.jaldavan.npf.sdk.user.BaaSUser

/**
 * Provides an interface to exchange/check promotion codes.
 *
 * プロモーションコードを交換/確認するインターフェースを提供します。
 */
class GooglePromoCodeService(
    private val helper: ConsumeRequestFactory,
    private val application: Application,
    private val capabilities: Capabilities,
    private val api: () -> Api,
    private val billingManagerFactory: () -> GoogleBillingManager,
    private val orderCache: TransactionRepository,
    private val errorFactory: ErrorFactory
) : InappConsumeHandler {

    /**
     * Set when an exchange starts and cleared only in that exchange's wrapping callback, after the
     * caller's block has run; checkPromoCodes neither reads nor sets it.
     */
    private var inProgress = false

    /**
     * Exchanges existing product for promotion codes.
     *
     * 既存の商品を交換してプロモーションコードを取得します。
     *
     * @param account [BaaSUser] to check existing product.
     * @param block  Closure which accepts result(list of [PromoCodeBundle]) and optional [NPFError].
     */
    override fun exchangePromoCodes(
        account: BaaSUser,
        block: (List<PromoCodeBundle>, NPFError?) -> Unit
    ) {
        // A second exchange while one is pending gets an empty list and an already-in-progress
        // error, without touching billing or the server.
        if (inProgress) {
            block.invoke(listOf(), errorFactory.createAlreadyInProgressError())
            return
        }

        // Set before any asynchronous work, so a call arriving during setup, queries or server
        // requests is rejected.
        inProgress = true
        // A new manager per call, owned by this exchange and torn down only through the wrapper
        // below.
        val manager = billingManagerFactory.invoke()
        // Each exit path, success or error, calls this wrapper once, so teardown happens before
        // the caller's block and the flag is reset after it returns.
        val callback = { results: List<PromoCodeBundle>, error: NPFError? ->
            manager.teardown()
            block.invoke(results, error)
            inProgress = false
        }

        val applicationContext = application.applicationContext
        // All further steps run nested inside the setup callback, strictly in order: purchases
        // query, bundle lookup, exchange request, then consume.
        manager.setup(applicationContext, { error ->
            if (error != null) {
                helper.reportError("promocode_error", "exchangePromoCodes#setup", error)
                callback.invoke(listOf(), error)

                // 処理結果がエラーだったのでこの処理は終了です('return'はクロージャーから抜ける意味合いです)。
                return@setup
            }

            // 接続情報(Purchases)をチェックします。
            manager.queryPurchases { purchases, usError ->
                // 処理結果がエラーだったのでこの処理は終了です('return'はクロージャーから抜ける意味合いです)。
                if (usError != null) {
                    // Billing errors are reported with a tag naming the step before the flow ends
                    // with that error.
                    helper.reportError("promocode_error", "exchangePromoCodes#queryPurchases", usError)
                    callback.invoke(listOf(), usError)
                    return@queryPurchases
                }

                // No purchases at all, null or empty, counts as success with nothing to exchange.
                if (purchases.isNullOrEmpty()) {
                    callback.invoke(listOf(), null)
                    return@queryPurchases
                }

                // purchaseStateをみて決済が検証可能な状態のもののみに絞り込み
                val validatedPurchases = purchases.filter { Purchase.PurchaseState.PURCHASED == it.purchaseState }

                // Purchases not in the PURCHASED state are dropped; if none remain the flow ends
                // successfully with an empty list before any server call.
                if (validatedPurchases.isNullOrEmpty()) {
                    callback.invoke(listOf(), null)
                    return@queryPurchases
                }

                // The API comes from the factory at each use rather than being held, and bundles
                // are requested for the GOOGLE platform.
                api.invoke().let {
                    it.getPromoCodeBundles(account, "GOOGLE") { baasResults: List<PromoCodeBundle>, baasError: NPFError? ->
                        // 処理結果がエラーだったのでこの処理は終了です('return'はクロージャーから抜ける意味合いです)。
                        if (baasError != null) {
                            // Server errors go to the caller as received; unlike billing errors
                            // they are not passed to reportError.
                            callback.invoke(listOf(), baasError)
                            return@getPromoCodeBundles
                        }

                        // 引換可能な商品が無い場合は処理終了です('return'はクロージャーから抜ける意味合いです)。
                        if (baasResults.isNullOrEmpty()) {
                            callback.invoke(listOf(), null)
                            return@getPromoCodeBundles
                        }

                        // 商品SKUをキーにして商品情報を保持し、引換リクエストに使用します。
                        val indexedBundles = baasResults.map { bundle -> bundle.sku to bundle }.toMap()

                        // BaaS がプロモーションコードを所持していると応答してきた商品の内 Google Purchase で購入処理が完了しているものをユーザーの持ち物から抽出します。
                        val exPurchases = validatedPurchases.filter { it.sku in indexedBundles }

                        // 一致するプロモーションコードを所持しているものがない場合中断 返すものが無いので成功とします。
                        if (exPurchases.isNullOrEmpty()) {
                            // Reached when, for example, the user owns purchases of SKUs a and b
                            // while the server has bundles for c and d; nothing is sent and the
                            // result is an empty success.
                            callback.invoke(listOf(), null)
                            return@getPromoCodeBundles
                        }

                        // 追加情報を取得します。
                        val skus = exPurchases.map { it.sku }
                        // With the shown TransactionStore, a SKU lacking a saved, parseable entry
                        // is simply absent from this map.
                        val orders = orderCache.getTransactions(skus)
                        // consumeリクエストを作成します。
                        val request = helper.createConsumeRequest(
                            packageName = capabilities.packageName,
                            userId = account.userId,
                            validatedPurchases = exPurchases,
                            orders = orders
                        )

                        // The response lists the purchases the server accepted, and only those are
                        // consumed below.
                        api.invoke().let {
                            it.requestPromoCodeExchange(account, "GOOGLE", request) { consumesResponse, exError ->
                                // 処理結果がエラーだったのでこの処理は終了です('return'はクロージャーから抜ける意味合いです)。
                                if (exError != null) {
                                    // After an exchange error nothing is consumed on the device.
                                    callback.invoke(listOf(), exError)
                                    return@requestPromoCodeExchange
                                }

                                // 返す物がないので成功とします。
                                if (consumesResponse.purchases.isEmpty()) {
                                    // The server accepted nothing, so nothing is consumed and the
                                    // call succeeds empty.
                                    callback.invoke(listOf(), null)
                                    return@requestPromoCodeExchange
                                }

                                // The wrapping callback is passed on, so the consume result still
                                // tears down the manager and clears the flag.
                                actualConsumeExchangedProducts(manager, callback, consumesResponse.purchases, exPurchases, indexedBundles)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Checks existing product for promotion codes.
     *
     * 既存の商品を交換しないでプロモーションコードを取得します。
     *
     * @param account [BaaSUser] to check existing product.
     * @param block  Closure which accepts result(list of [PromoCodeBundle]) and optional [NPFError].
     */
    override fun checkPromoCodes(
        account: BaaSUser,
        block: (List<PromoCodeBundle>, NPFError?) -> Unit
    ) {
        // There is no in-progress guard here, so overlapping checks each build and tear down their
        // own manager.
        val manager = billingManagerFactory()
        // Same wrapper as in exchange, but without touching the in-progress flag.
        val callback = { results: List<PromoCodeBundle>, error: NPFError? ->
            manager.teardown()
            block.invoke(results, error)
        }

        val applicationContext = application.applicationContext
        manager.setup(applicationContext, { error ->
            if (error != null) {
                // A setup error is reported under its own step tag and ends the check with that
                // error.
                helper.reportError("promocode_error", "checkPromoCodes#setup", error)
                callback.invoke(listOf(), error)

                // 処理結果がエラーだったのでこの処理は終了です('return'はクロージャーから抜ける意味合いです)。
                return@setup
            }

            // 接続情報(Purchases)をチェックします。
            manager.queryPurchases { purchases, usError ->
                // 処理結果がエラーだったのでこの処理は終了です('return'はクロージャーから抜ける意味合いです)。
                if (usError != null) {
                    helper.reportError("promocode_error", "checkPromoCodes#queryPurchases", usError)
                    callback.invoke(listOf(), usError)
                    return@queryPurchases
                }

                // Unlike exchange, a null purchase list becomes empty rather than ending early,
                // and collecting SKUs into a set makes repeated purchases of one SKU count once.
                val validatedPurchases = purchases?.filter { Purchase.PurchaseState.PURCHASED == it.purchaseState } ?: listOf()
                val skus = validatedPurchases.map { it.sku }.toSet()

                // 購入情報が無い場合は処理を終了します。
                if (skus.isNullOrEmpty()) {
                    // Owning no purchased SKU ends successfully with an empty list before any
                    // server call.
                    callback.invoke(listOf(), null)
                    return@queryPurchases
                }

                // Nothing is exchanged or consumed in a check; the server's bundle list is only
                // narrowed to owned SKUs.
                api.invoke().let {
                    it.getPromoCodeBundles(account, "GOOGLE") { baasResults: List<PromoCodeBundle>, baasError: NPFError? ->
                        // 処理結果がエラーだったのでこの処理は終了です('return'はクロージャーから抜ける意味合いです)。
                        if (baasError != null) {
                            callback.invoke(listOf(), baasError)
                            return@getPromoCodeBundles
                        }

                        // 引換可能な商品が無い場合は処理終了です('return'はクロージャーから抜ける意味合いです)。
                        if (baasResults.isNullOrEmpty()) {
                            callback.invoke(listOf(), null)
                            return@getPromoCodeBundles
                        }

                        // Keeps the server's order: with bundles for a, b, c and owned SKUs {c, a}
                        // the result is a then c, and two bundles for one owned SKU are both kept.
                        val filteredResult = mutableListOf<PromoCodeBundle>()
                        baasResults.forEach {
                            if (skus.contains(it.sku)) {
                                filteredResult.add(it)
                            }
                        }

                        callback.invoke(filteredResult.toList(), null)
                    }
                }
            }
        })
    }

    /**
     * Consumes the purchases the server accepted, then reports the bundles for each of those that
     * has one.
     */
    private fun actualConsumeExchangedProducts(
        manager: GoogleBillingManager,
        block: (List<PromoCodeBundle>, NPFError?) -> Unit,
        responses: List<Purchase>,
        exPurchases: List<Purchase>,
        indexedBundles: Map<String, PromoCodeBundle>
    ) {
        // Google Play からの購入情報を BaaS に投げて BaaS フェーズから成功が返ってきたら、Google の方も消費します。
        manager.consumePurchases(responses) { error: Map<String, NPFError> ->
            helper.reportConsumeResult("exchangePromoCodes", responses, error)

            // 消費１つエラー＝すべて問題ありという実装なので、最初の１つを返します。
            if (error.isNotEmpty()) {
                // Any single consume failure fails the whole result: the caller gets an empty list
                // and the first error in the map's iteration order.
                block.invoke(listOf(), error.values.first())
                return@consumePurchases
            }

            // すべて成功したので交換が済んだGoogleの商品でコールバックを呼ぶ
            val results: MutableList<PromoCodeBundle> = mutableListOf()
            // Only the purchases the server exchanged and that were consumed get their bundles, in
            // the order of the consume response.
            responses.forEach {
                // A consumed purchase whose SKU has no bundle is skipped, and two consumed
                // purchases with the same SKU add that bundle twice.
                indexedBundles[it.sku]?.let { bundle -> results.add(bundle) }
            }
            // An empty list here is still a success when no consumed SKU maps to a bundle.
            block.invoke(results.toList(), null)
        }
    }
}
