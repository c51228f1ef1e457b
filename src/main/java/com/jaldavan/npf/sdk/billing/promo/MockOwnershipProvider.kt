/*
 * Reports ownerships to the backend for the MOCK store without any billing client: it posts an
 * empty JSONObject as the transaction and hands the caller's block straight to postOwnerships.
 */
package com.jaldavan.npf.sdk.billing.promo

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.core.model.Ownership
import com.jaldavan.npf.sdk.core.provider.OwnershipProvider
import com.jaldavan.npf.sdk.billing.api.BaaSApi
import com.jaldavan.npf.sdk.user.BaaSUser
import org.json.JSONObject

class MockOwnershipProvider(private val apiProvider: () -> BaaSApi) : OwnershipProvider {

    override fun updateOwnerships(account: BaaSUser, block: (Ownership, NPFError?) -> Unit) {
        apiProvider().postOwnerships(
            user = account,
            store = "MOCK",
            transaction = JSONObject(),
            block = block
        )
    }
}
