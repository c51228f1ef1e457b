package com.jaldavan.npf.sdk.subscription

/**
 * A subscription purchase as the store reports it.
 */
data class SubscriptionTransaction(
    val orderId: String,
    val sku: String,
    val state: SubscriptionTransactionState,
)

/**
 * Names must match the bridge's State enum, which is mapped by name.
 */
enum class SubscriptionTransactionState {
    PURCHASED,
    PENDING,
}
