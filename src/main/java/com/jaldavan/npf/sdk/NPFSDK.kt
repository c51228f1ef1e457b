/*
 * Keeps one SubscriptionService for the process. It puts a user gate, built from the SDK service,
 * account store and error factory, in front of a purchase checker, and getSubscriptionService
 * returns that same object on every call.
 */
package com.jaldavan.npf.sdk

import com.jaldavan.npf.sdk.billing.promo.DefaultUserGate
import com.jaldavan.npf.sdk.billing.promo.MockUnprocessedPurchaseChecker
import com.jaldavan.npf.sdk.domain.ErrorFactory
import com.jaldavan.npf.sdk.domain.service.SubscriptionServiceImpl
import com.jaldavan.npf.sdk.internal.impl.AccountStore
import com.jaldavan.npf.sdk.internal.impl.NpfSdkService
import com.jaldavan.npf.sdk.subscription.SubscriptionService

/**
 * Entry point to the SDK's services. Each service is made on first use and kept.
 */
object NPFSDK {
    /**
     * by lazy initializes under a lock by default, so first calls that race still build only one
     * SubscriptionServiceImpl.
     */
    private val subscription: SubscriptionService by lazy {
        SubscriptionServiceImpl(
            DefaultUserGate(NpfSdkService(), AccountStore(), ErrorFactory()),
            MockUnprocessedPurchaseChecker()
        )
    }

    @JvmStatic
    fun getSubscriptionService(): SubscriptionService = subscription
}
