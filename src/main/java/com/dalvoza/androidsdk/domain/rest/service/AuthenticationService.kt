/*
 * Both requests go to absolute URLs on the account server through
 * wrapSingleWithoutAuthenticationCheck. The validity check is overridden to report true every
 * time, so neither call needs a stored token or password first.
 */
package com.dalvoza.androidsdk.domain.rest.service

import android.util.Base64
import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.domain.rest.model.AuthToken
import com.dalvoza.androidsdk.domain.rest.model.UserInfo
import io.reactivex.Observable
import io.reactivex.Single

/** OAuth: trades an authorization code for tokens, and reads the user info of a token. */
internal class AuthenticationService : ESignRetrofitService() {

    override fun isAccessTokenOrApiPasswordValid(): Single<Boolean> = Single.just(true)

    /**
     * Trailing slashes are trimmed so that the appended paths get exactly one slash, e.g. a base
     * ending in "/" still gives ".../oauth/token".
     */
    private fun accountServer() = DSMCore.getInstance().networkConfig.accountServerBaseUrl.trimEnd('/')

    fun getAuthTokenObservable(authCode: String): Observable<AuthToken> {
        val core = DSMCore.getInstance()
        // The client id falls back to the integrator key, and a null secret becomes empty, giving
        // "id:".
        val credentials = "${core.oauthClientId ?: core.getIntegratorKey()}:${core.clientSecret ?: ""}"
        val basic = "Basic " + Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP)
        return wrapSingleWithoutAuthenticationCheck(TAG, traceToken(),
            api().getAuthToken("${accountServer()}/oauth/token", basic, "authorization_code", authCode)).toObservable()
    }

    fun getUserInfoObservable(accessToken: String?): Observable<UserInfo> =
        wrapSingleWithoutAuthenticationCheck(TAG, traceToken(),
            api().getUserInfo("${accountServer()}/oauth/userinfo", "Bearer $accessToken")).toObservable()

    companion object {
        private const val TAG = "AuthenticationService"
    }
}
