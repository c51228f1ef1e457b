/*
 * Builds SDK errors. The not-authorized error has code 401 and type NPF_ERROR.
 */
package com.jaldavan.npf.sdk.domain

import com.jaldavan.npf.sdk.NPFError

/**
 * Makes the SDK's errors.
 */
class ErrorFactory {
    fun createNotAuthorizedError(): NPFError =
        NPFError(NPFError.ErrorType.NPF_ERROR, 401, "The user is not authorized.")
}
