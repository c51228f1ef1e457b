package com.jaldavan.npf.sdk.domain.service

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.user.BaaSUser

/**
 * Gives a service the user it may act for.
 */
interface ApiClient {
    /**
     * Whether an operation is in progress and the following request is not allowed.
     */
    var processing: Boolean

    /**
     * Calls `block` with the authorized user, or with null and the error.
     */
    fun withUser(block: (BaaSUser?, NPFError?) -> Unit)
}
