/*
 * Builds bridge messages from SDK results field by field. Transaction state crosses by constant
 * name, and the error type crosses as the int from ErrorType.getInt, for example 1 for NPF_ERROR.
 */
package com.jaldavan.npf.sdk.internal.bridge.model

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.internal.bridge.protobuf.NPFError as ProtoNPFError
import com.jaldavan.npf.sdk.internal.bridge.protobuf.SubscriptionTransaction as ProtoSubscriptionTransaction
import com.jaldavan.npf.sdk.internal.bridge.protobuf.SubscriptionTransactionList
import com.jaldavan.npf.sdk.subscription.SubscriptionTransaction

/**
 * Converts subscription results and SDK errors to the bridge messages.
 */
fun SubscriptionTransaction.toProtoObject(): ProtoSubscriptionTransaction = ProtoSubscriptionTransaction.newBuilder()
    .setOrderId(orderId)
    .setSku(sku)
    .setState(ProtoSubscriptionTransaction.State.valueOf(state.name))
    .build()

/**
 * Keeps the order; an empty list becomes a message with zero transactions, which is what the
 * signed-in bridge test decodes.
 */
fun List<SubscriptionTransaction>.toProtoObject(): SubscriptionTransactionList = SubscriptionTransactionList.newBuilder()
    .addAllTransactions(map { it.toProtoObject() })
    .build()

/**
 * errorMessage must be non-null, because the protobuf setter rejects null.
 */
fun NPFError.toProtoObject(): ProtoNPFError = ProtoNPFError.newBuilder()
    .setErrorType(errorType.getInt())
    .setErrorCode(errorCode)
    .setErrorMessage(errorMessage)
    .build()
