package com.jaldavan.npf.sdk.internal.model

/**
 * Models of the sign-in flow.
 */
class AuthModels {
    /**
     * What the sign-in redirect carried: the session token code and state from its fragment (null
     * when absent), and the redirect itself.
     */
    data class AuthResult(val sessionTokenCode: String?, val state: String?, val uri: String)
}
