/*
 * Implements the promo code handler so that both operations answer at once, on the calling thread,
 * with an empty list and no error, the outcome of having nothing to exchange or check.
 */
package com.jaldavan.npf.sdk.billing.promo

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.domain.service.InappConsumeHandler
import com.jaldavan.npf.sdk.promo.PromoCodeBundle
import com.jaldavan.npf.sdk.user.BaaSUser

/**
 * NOP empty use case for promotion code service.
 */
class EmptyPromoCodeService : InappConsumeHandler {
    override fun exchangePromoCodes(
        account: BaaSUser,
        block: (List<PromoCodeBundle>, NPFError?) -> Unit
    ) {
        block(listOf(), null)
    }

    override fun checkPromoCodes(
        account: BaaSUser,
        block: (List<PromoCodeBundle>, NPFError?) -> Unit
    ) {
        block(listOf(), null)
    }
}
