package com.jaldavan.npf.sdk.billing.promo

import com.jaldavan.npf.sdk.NPFError
import com.jaldavan.npf.sdk.domain.ErrorFactory
import com.jaldavan.npf.sdk.domain.service.ApiClient
import com.jaldavan.npf.sdk.internal.impl.AccountStore
import com.jaldavan.npf.sdk.internal.impl.NpfSdkService
import com.jaldavan.npf.sdk.user.BaaSUser

/**
 * Provides default account check function.
 *
 * 既定のアカウントチェック処理を提供します。
 */
class DefaultUserGate(
    private val npfSdkService: NpfSdkService,
    private val baasAccountService: AccountStore,
    private val errorFactory: ErrorFactory
) : ApiClient {

    /**
     * Represents whether an operation is in progress and the following request is not allowed.
     *
     * 処理中か否かを表します。（処理中は次のリクエストを許可しません。）
     */
    override var processing: Boolean = false

    /**
     * Account authentication is checked.
     * It calls `block` with [BaaSUser] if authenticated, null or [NPFError] otherwise.
     * This method calls `block` in the calling thread.
     *
     * アカウント認証をチェックします。
     * 認証済みであれば [BaaSUser] を、そうでない場合は null と [NPFError] でコールバックを呼び出します。
     * このメソッドはコールバックを呼び出し元のスレッドで実行します。
     *
     * @param block Closure to receive checked account OR error.
     */
    override fun withUser(block: (BaaSUser?, NPFError?) -> Unit) {
        // The current user is fetched on each call, so an account that changes between calls is
        // always seen as it is now.
        val account = npfSdkService.getCurrentBaasUser()
        if (!baasAccountService.isAuthorized(account)) {
            // An unauthorized account never reaches the block with a user; the caller gets null
            // and a not-authorized error, and the success call below is skipped.
            block.invoke(null, errorFactory.createNotAuthorizedError())
            return
        }
        block.invoke(account, null)
    }
}
