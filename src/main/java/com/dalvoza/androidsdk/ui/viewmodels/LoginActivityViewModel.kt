/*
 * Turns an authorization code into a signed-in user. fetchAuthToken exchanges the code for tokens
 * and stores the session, then fetches user info; this work runs on the io thread and the results
 * are observed on the main thread. processUserInfo picks an account and points the REST base URL
 * at that account's base URI. It then builds a pending AuthUser and rejects it if a different
 * account is already signed in; otherwise storeAuthUser persists it and calls getSettings and
 * getConsumerDisclosure. userInfo and newAuthUser carry state between these steps, and results and
 * errors reach observers through userInfoLiveDataWrapper.
 */
package com.dalvoza.androidsdk.ui.viewmodels

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.network.model.DSMNetworkConfig
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.domain.AuthInfo
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.domain.models.AuthSession
import com.dalvoza.androidsdk.domain.models.AuthUser
import com.dalvoza.androidsdk.domain.rest.model.UserInfo
import com.dalvoza.androidsdk.domain.rest.service.AccountService
import com.dalvoza.androidsdk.domain.rest.service.AuthenticationService
import com.dalvoza.androidsdk.domain.util.AuthUtils
import com.dalvoza.androidsdk.dsmodels.DSAccount
import com.dalvoza.androidsdk.dsmodels.DSUser
import com.dalvoza.androidsdk.exceptions.DSAuthenticationException
import com.dalvoza.androidsdk.ui.livedata.LiveDataWrapper
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class LoginActivityViewModel(
    private val authenticationService: AuthenticationService,
    accountService: AccountService,
    sharedPreferences: DSISharedPreferences
) : BaseAuthenticationViewModel(accountService, sharedPreferences) {
    companion object {
        const val ERROR_AUTHENTICATION_AUTHTOKEN_NULL = "Auth token is null"
        const val ERROR_AUTHENTICATION_USERINFO_RESPONSE_NULL = "UserInfo response is null"
        const val ERROR_AUTHENTICATION_AUTHTOKEN_RESPONSE_NULL = "AuthToken response is null"
        const val ERROR_AUTHENTICATION_LOGGED_IN_WITH_DIFFERENT_ACCOUNT = "Logged in with different account"
    }

    private val TAG = LoginActivityViewModel::class.java.simpleName
    /**
     * Set by processUserInfo and read by storeAuthUser; it stays null until a user info response
     * arrives.
     */
    private var userInfo: UserInfo? = null
    /**
     * Built in processUserInfo before the account check, so it stays set even when that check
     * rejects it, and clearCachedDataAndStoreAuthUser can store it later.
     */
    private var newAuthUser: AuthUser? = null
    var isDialogShown: Boolean = false

    /**
     * Created on first use; setLiveDataWrapperValue writes every result and error here.
     */
    internal val userInfoLiveDataWrapper by lazy { initUserInfoLiveDataWrapper() }

    private fun initUserInfoLiveDataWrapper() = MutableLiveData<LiveDataWrapper<DSUser, DSAuthenticationException>>()

    fun getUserInfoLiveDataWrapper() = userInfoLiveDataWrapper

    fun fetchAuthToken(context: Context, authCode: String, userAccountId: String? = null) {
        // Runs before the new subscription is made, so disposables from an earlier call are
        // cleared first.
        clearAllDisposables()
        val disposable = authenticationService.getAuthTokenObservable(authCode)

            .doOnNext { authTokenResponse ->
                authTokenResponse.apply {
                    // Thrown on the io thread; the error consumer reports it on the main thread.
                    if (TextUtils.isEmpty(access_token)) {
                        throw DSAuthenticationException(ERROR_AUTHENTICATION_AUTHTOKEN_NULL)
                    }
                    // The session is stored before user info is requested; AuthUtils normalizes
                    // the expiry from expires_in.
                    val authSession = AuthSession(access_token, refresh_token,
                        AuthUtils.getNormalizedExpiryTime(expires_in), null)
                    AuthUtils.setAuthSession(authSession)
                }
            }
            .flatMap { authTokenResponse ->
                authenticationService.getUserInfoObservable(authTokenResponse.access_token)
            }
            .subscribeOn(Schedulers.io()) // "work" on io thread
            .observeOn(AndroidSchedulers.mainThread()) // "listen" on UIThread
            .subscribe(
                { userInfo ->
                    processUserInfo(context, userInfo, userAccountId)
                },
                { error ->
                    DSMLog.e(TAG, error)
                    // Any failure, whether from the empty token check, the token request or the
                    // user info request, is rewrapped keeping only its message.
                    setLiveDataWrapperException(DSAuthenticationException(error.message))
                }
            )
        addDisposableToCompositeDisposable(disposable)
    }

    private fun processUserInfo(context: Context, userInfo: UserInfo, userAccountId: String? = null) {
        this.userInfo = userInfo
        // With userAccountId "B" and accounts A (default) and B, this gives [B]; a null or
        // unmatched id gives an empty list, so the code falls back to the default accounts, here
        // [A].
        val selectedAccounts = userInfo.accounts
            .filter { account -> userAccountId != null && account.account_id == userAccountId }
        val defaultAccounts = if (selectedAccounts.isEmpty()) {
            userInfo.accounts.filter { account -> account.is_default }
        } else selectedAccounts
        // If no account is selected or default, the first account is used; with no accounts at
        // all, defaultAccount is null and the user's accountId becomes empty.
        val defaultAccount = if (defaultAccounts.isNotEmpty()) defaultAccounts[0]
        else {
            DSMLog.d(TAG, "There is no default account")
            if (userInfo.accounts.isNotEmpty()) userInfo.accounts[0]
            else null
        }
        // The user's account list is defaultAccounts, meaning only the selected or default ones;
        // it is empty when the first account was used as a fallback.
        val user = DSUser(userInfo.sub, userInfo.name, userInfo.email, defaultAccount?.account_id
                .orEmpty(),
            defaultAccounts.map {
                DSAccount(it.account_name, it.account_id, it.is_default)
            }
        )
        val baseUri = defaultAccount?.base_uri
        // The REST base URL only changes when the chosen account has a base URI;
        // accountServerBaseUrl is kept and the REST URL becomes base_uri followed by
        // REST_API_PATH.
        if (baseUri != null) {
            DSMCore.getInstance().telemetryDelegate.setSite(baseUri)
            DSMCore.getInstance().networkConfig = DSMNetworkConfig(
                DSMCore.getInstance().networkConfig.accountServerBaseUrl,
                "$baseUri${DSMUtils.REST_API_PATH}"
            )
        }
        val authSession = AuthInfo.authSession
        newAuthUser = AuthUser(user, authSession ?: AuthUtils.authUser.authSession,
            "$baseUri${DSMUtils.REST_API_PATH}")
        // Reading the current AuthUtils.authUser can throw; that case is treated as no prior user,
        // so the new user is stored.
        val authUser = try {
                AuthUtils.authUser
            } catch (ex: DSAuthenticationException) { null }
        if (authUser != null) {
            // Account ids are compared ignoring case; on a mismatch an error is reported and
            // nothing is stored, while userInfo and newAuthUser stay pending.
            if (!newAuthUser?.user?.accountId.equals(authUser.user.accountId, ignoreCase = true)) {
                DSMLog.e(TAG, ERROR_AUTHENTICATION_LOGGED_IN_WITH_DIFFERENT_ACCOUNT)
                setLiveDataWrapperException(DSAuthenticationException(
                    ERROR_AUTHENTICATION_LOGGED_IN_WITH_DIFFERENT_ACCOUNT))
                return
            }
        }
        storeAuthUser(context)
    }

    /**
     * When the database exists, it is cleared on the io thread, then cached user data is cleared
     * and the pending user stored on the main thread; without a database, secureStore is cleared
     * and the user is stored right away.
     */
    fun clearCachedDataAndStoreAuthUser(context: Context) {
        if (DSMDomain.getInstance().docusignDb != null) {
            val disposable = Completable.fromCallable {
                DSMDomain.getInstance().docusignDb?.clearAllData()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                AuthUtils.clearCachedUserData()
                storeAuthUser(context)
            }) { error -> setLiveDataWrapperException(DSAuthenticationException(error.message)) }
            addDisposableToCompositeDisposable(disposable)
        } else {
            DSMCore.getInstance().secureStore?.clearData()
            storeAuthUser(context)
        }
    }

    private fun storeAuthUser(context: Context) {
        val userInfo = userInfo
        val newAuthUser = newAuthUser
        // Nothing is stored until processUserInfo has set both values.
        if (userInfo == null || newAuthUser == null) {
            return
        }
        try {
            AuthUtils.setUserInfoAndAuthUser(context, newAuthUser, userInfo)
        } catch (ex: DSAuthenticationException) {
            setLiveDataWrapperException(ex)
            return
        }
        // Settings and consumer disclosure are requested only after the user is persisted; a
        // failed persist reports its exception and skips both.
        getSettings(newAuthUser.user)
        getConsumerDisclosure(newAuthUser.user)
    }

    override fun setLiveDataWrapperValue(liveDataWrapper:
                                         LiveDataWrapper<DSUser, DSAuthenticationException>) {
        userInfoLiveDataWrapper.value = liveDataWrapper
    }

}
