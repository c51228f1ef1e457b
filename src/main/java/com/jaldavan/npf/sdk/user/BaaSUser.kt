package com.jaldavan.npf.sdk.user

/**
 * The user account the SDK's services act for.
 */
data class BaaSUser(val id: String)
