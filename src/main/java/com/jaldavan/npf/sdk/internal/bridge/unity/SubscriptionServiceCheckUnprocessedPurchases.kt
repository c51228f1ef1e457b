/*
 * Forwards a request to check unprocessed subscription purchases through the bridge. The injected
 * SubscriptionService is asked for unprocessed purchases. Its callback result, a transaction list
 * and an error, goes through onComplete to bridgeCore under callbackId.
 */
package com.jaldavan.npf.sdk.internal.bridge.unity

import com.google.protobuf.InvalidProtocolBufferException
import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.NPFSDK
import com.jaldavan.npf.sdk.internal.bridge.model.toProtoObject
import com.jaldavan.npf.sdk.subscription.SubscriptionService
import com.jaldavan.npf.sdk.subscription.SubscriptionTransaction

class SubscriptionServiceCheckUnprocessedPurchases @JvmOverloads constructor(
    private val callbackId: String,
    private val bridgeCore: BridgeCore = BridgeCore,
    private val subscriptionService: SubscriptionService = NPFSDK.getSubscriptionService(),
) {
    @Throws(InvalidProtocolBufferException::class)
    fun execute() {
        // No input is parsed here; execute only starts the check and returns, and the reply is
        // sent later from the callback.
        subscriptionService.checkUnprocessedPurchases { purchases, error ->
            onComplete(purchases, error)
        }
    }

    fun onComplete(purchases: List<SubscriptionTransaction>?, error: NPFError?) {
        // Both slots are always sent, each converted only when non-null, for example a transaction
        // list with a null error.
        bridgeCore.executeCommand(callbackId, purchases?.toProtoObject(), error?.toProtoObject())
    }
}
