/*
 * Runs three kinds of sign-in, plus logout, account switching and session queries, on top of the
 * AuthUtils store and the AuthInfo in-memory session. The three sign-ins are a web login activity,
 * an email/password call to LegacyAuthenticationService, and a caller-supplied access token. Each
 * login first reuses a valid stored session if one exists. Otherwise it fetches user data with
 * RxJava on the io scheduler and passes it through checkForPreviousUserInfo and storeAuthUser,
 * optionally followed by consumer disclosure, account settings and signature fetches. Results go
 * to proxyAuthenticationListener, which clears all tracked subscriptions, caches an AUTHENTICATION
 * telemetry event and then forwards to authenticationListener. Callers must therefore assign
 * authenticationListener before any result can arrive. Several settings live in shared global
 * state and each call overwrites them: AuthInfo.tokenExpiryOffset, the isAuthNeeded preference and
 * the network config.
 */
package com.dalvoza.androidsdk.delegates

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.dalvoza.androidsdk.DSEnvironment
import com.dalvoza.androidsdk.DocuSign
import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.network.model.DSMNetworkConfig
import com.dalvoza.androidsdk.core.telemetry.models.Status
import com.dalvoza.androidsdk.core.telemetry.models.TelemetryEventCategory
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.core.disposables.CompositeDisposableHandler
import com.dalvoza.androidsdk.core.disposables.IDisposableHandler
import com.dalvoza.androidsdk.domain.AuthInfo
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.domain.models.AuthSession
import com.dalvoza.androidsdk.domain.models.AuthUser
import com.dalvoza.androidsdk.domain.rest.model.Account
import com.dalvoza.androidsdk.domain.rest.model.UserInfo
import com.dalvoza.androidsdk.domain.rest.service.AccountService
import com.dalvoza.androidsdk.domain.rest.service.AuthenticationService
import com.dalvoza.androidsdk.domain.rest.service.LegacyAuthenticationService
import com.dalvoza.androidsdk.domain.rest.service.UserSignatureService
import com.dalvoza.androidsdk.domain.util.AuthUtils
import com.dalvoza.androidsdk.dsmodels.DSAccount
import com.dalvoza.androidsdk.dsmodels.DSUser
import com.dalvoza.androidsdk.exceptions.DSAuthenticationException
import com.dalvoza.androidsdk.listeners.DSAuthenticationListener
import com.dalvoza.androidsdk.listeners.DSGetAccountSettingsListener
import com.dalvoza.androidsdk.listeners.DSGetConsumerDisclosureListener
import com.dalvoza.androidsdk.listeners.DSLogoutListener
import com.dalvoza.androidsdk.ui.activities.LoginActivity
import com.dalvoza.androidsdk.ui.activities.SwitchAccountActivity
import com.dalvoza.androidsdk.util.Utils
import com.dalvoza.esign.model.LoginAccount
import com.dalvoza.esign.model.LoginInformation

import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

/**
 * Implements IDisposableHandler by delegating to one private CompositeDisposableHandler. Every
 * subscription registered here can therefore be ended together by clearAllDisposables.
 */
class DSAuthenticationDelegate : DSBaseDelegate(), IDisposableHandler {

    companion object {
        /**
         * Log tag passed to every DSMLog call in this class; it is the simple class name.
         */
        private val TAG = DSAuthenticationDelegate::class.java.simpleName
    }

    /**
     * Authentication class implements the DSAuthenticationListener and returns
     * result in callback methods onSuccess() and onError()
     **/
    var authenticationListener: DSAuthenticationListener? = null
        set(authListener) {
            field = authListener
            // Mirrors the listener into the DSMDomain singleton, so the domain layer and this
            // delegate hold the same public listener.
            DSMDomain.getInstance().setAuthenticationListener(field)
        }

    /**
     * Wraps the public listener to add disposal and telemetry. It is assigned once in init through
     * the private setter, which also registers it with DSMDomain.
     */
    internal var proxyAuthenticationListener: DSAuthenticationListener? = null
        private set(authListener) {
            field = authListener
            DSMDomain.getInstance().setProxyAuthenticationListener(field)
        }

    /**
     * Owns every Disposable this delegate registers; the three IDisposableHandler overrides at the
     * end only forward to it.
     */
    private val compositeDisposableHandler = CompositeDisposableHandler()

    init {
        // Assigning through the private setter means DSMDomain receives this proxy as soon as the
        // delegate is constructed.
        proxyAuthenticationListener = object : DSAuthenticationListener {

            override fun onSuccess(user: DSUser) {
                // Ends every tracked subscription as soon as an outcome is reported, so a later
                // emission from the same login attempt cannot reach the listeners again.
                clearAllDisposables()

                // The public listener is read at call time, so the most recent assignment wins. If
                // it is null, the telemetry event is still cached but nobody is notified.
                val authenticationListener = this@DSAuthenticationDelegate.authenticationListener

                val telemetryMap: HashMap<String, String> = HashMap()

                var authUser: AuthUser? = null
                // A failing getAuthUser is ignored here: authUser stays null and only the
                // time_to_live entry is left out.
                try {
                    authUser = AuthUtils.getAuthUser()
                } catch (exception: Exception) { }
                telemetryMap["auth_success"] = Status.YES.state

                // Remaining lifetime in whole seconds. Example: an expiry 600000 ms in the future
                // gives (600000 / 1000) = "600". An expiry at or before now skips the key through
                // return@let.
                authUser?.authSession?.accessTokenExpiryTime?.let { accessTokenExpiryTime ->
                    if (accessTokenExpiryTime <= System.currentTimeMillis()) {
                        return@let
                    }
                    telemetryMap["time_to_live"] =
                            ((accessTokenExpiryTime - System.currentTimeMillis()) / 1000).toString()
                }
                // Always YES on this path. The cached-UserInfo branch of the access-token login
                // calls its listener directly and writes its own event with NO instead.
                telemetryMap["called_user_info_api"] =
                        Status.YES.state
                // Records the SDK-wide clearCachedData setting as it stands when the callback
                // runs.
                telemetryMap["clear_cache_flag"] =
                        if (DocuSign.getInstance().clearCachedData) Status.YES.state
                        else Status.NO.state
                // The event is queued before the listener is called, so it is recorded even if the
                // listener throws.
                DocuSign.getInstance().getTelemetryDelegate().cacheTelemetryEvent(
                        TelemetryEventCategory.AUTHENTICATION.category,
                        TelemetryEventCategory.AUTHENTICATION.event,
                        telemetryMap
                )

                authenticationListener?.onSuccess(user)
            }

            // Mirrors onSuccess: tracked subscriptions are cleared first, then telemetry is
            // queued, then the public listener is told.
            override fun onError(exception: DSAuthenticationException) {
                clearAllDisposables()

                val authenticationListener = this@DSAuthenticationDelegate.authenticationListener

                val telemetryMap: HashMap<String, String> = HashMap()
                telemetryMap["auth_success"] = Status.NO.state
                telemetryMap["clear_cache_flag"] =
                        if (DocuSign.getInstance().clearCachedData) Status.YES.state
                        else Status.NO.state
                // A null message becomes an empty string, so error_reason is always present in the
                // map.
                telemetryMap["error_reason"] = exception.message ?: ""
                DocuSign.getInstance().getTelemetryDelegate().cacheTelemetryEvent(
                        TelemetryEventCategory.AUTHENTICATION.category,
                        TelemetryEventCategory.AUTHENTICATION.event,
                        telemetryMap
                )

                authenticationListener?.onError(exception)
            }
        }
    }

    /**
     * Method which opens login Web view and returns the result
     * by using login authentication listener.
     *
     * @param context Current application context from where api is called.
     * @param authenticationListener Authentication class implements the DSAuthenticationListener and returns
     * result in callback methods `onSuccess()` and `onError()`
     */
    @JvmOverloads
    fun login(
            requestCode: Int,
            context: Context,
            authenticationListener: DSAuthenticationListener?,
            email: String? = null,
            userAccountId: String? = null
    ) {
        // Opens a monitoring measurement named after this class and method. The names come from
        // reflecting on an anonymous object created inside the method. The postProcess call at the
        // end closes it.
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
                object {}.javaClass.enclosingClass?.simpleName,
                object {}.javaClass.enclosingMethod?.name
        )

        val dsiSharedPreferences = DSISharedPreferences(context)
        // Set on every path, including the early return with a cached session.
        dsiSharedPreferences.isAuthNeeded = true

        // 30 minute token expiry offset
        AuthInfo.tokenExpiryOffset = 1800000L

        try {
            // Assigned before any proxy call, because the proxy reads authenticationListener when
            // it fires.
            this.authenticationListener = authenticationListener
            val authUser = AuthUtils.getAuthUser()
            // A valid, active stored session is reported immediately and no UI is shown.
            if (AuthUtils.hasValidAndActiveSession(authUser)) {
                proxyAuthenticationListener?.onSuccess(authUser.user)
                return
            }
        } catch (exception: DSAuthenticationException) {
            // getAuthUser throwing is treated as "no stored user", and the flow continues to the
            // login screen.
            DSMLog.e(TAG, "No logged in user or invalid access token")
        }

        // Checked only after the cached-session shortcut, so an existing session still works
        // without a client ID or redirect URI.
        if (DocuSign.getInstance().oauthClientId.isNullOrEmpty() ||
                DocuSign.getInstance().redirectUri.isNullOrEmpty()) {
            val exception = DSAuthenticationException("Client ID and Redirect URI cannot be null.")
            DSMLog.e(TAG, "Cannot start login activity without client id and redirect URI", exception)
            proxyAuthenticationListener?.onError(exception)
            return
        }
        // When the integrator key equals the OAuth client ID ignoring case ("abc" vs "ABC" counts
        // as equal), a client secret is also required.
        if (!DocuSign.getInstance().integratorKey.isNullOrEmpty() &&
            DocuSign.getInstance().integratorKey.equals(DocuSign.getInstance().oauthClientId, ignoreCase = true)) {
            if (DocuSign.getInstance().clientSecret.isNullOrEmpty()) {
                val exception = DSAuthenticationException("Client Secret cannot be null.")
                DSMLog.e(TAG, "Cannot start login activity without client secret", exception)
                proxyAuthenticationListener?.onError(exception)
                return
            }
        }

        // The email and account ID extras may be null; LoginActivity receives them under the keys
        // "email" and "userAccountID".
        val intent = Intent(context, LoginActivity::class.java)
                    .putExtra("email", email)
                    .putExtra("userAccountID", userAccountId)
        // Only an Activity context can use startActivityForResult, so only then does requestCode
        // come back through onActivityResult. Any other context gets a plain startActivity, and
        // requestCode is unused.
        if (context is Activity) {
            context.startActivityForResult(intent, requestCode)
        } else {
            context.startActivity(intent)
        }
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
    }

    /**
     * Method which calls Login API and returns the result by using
     * login authentication listener.
     *
     * @param email DocuSign user's email address.
     * @param password DocuSign user's password.
     * @param host DocuSign host to log in against.
     * @param context Current application context from where api is called.
     * @param loginListener Authentication class implements the DSAuthenticationListener and returns
     * result in callback methods `onSuccess()` and `onError()`
     */
    internal fun login(
            email: String,
            password: String,
            host: String,
            tokenExpiry: Int?,
            context: Context,
            loginListener: DSAuthenticationListener?,
            userAccountId: String? = null
    ) {
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
                object {}.javaClass.enclosingClass?.simpleName,
                object {}.javaClass.enclosingMethod?.name
        )

        val dsiSharedPreferences = DSISharedPreferences(context)
        dsiSharedPreferences.isAuthNeeded = true

        // 30 minute token expiry offset
        AuthInfo.tokenExpiryOffset = 1800000L

        // Derives the telemetry site from the host. A null result leaves the telemetry delegate's
        // site unchanged.
        val site = Utils.getSite(host)

        try {
            this.authenticationListener = loginListener
            val authUser = AuthUtils.getAuthUser()
            // The site is set inside the try and again after it, so it is recorded whether or not
            // getAuthUser throws.
            if (site != null) {
                DocuSign.getInstance().getTelemetryDelegate().site = site
            }
            if (AuthUtils.hasValidAndActiveSession(authUser)) {
                val foundEmail = authUser.user.email
                if (foundEmail.equals(email, ignoreCase = true)) {
                    proxyAuthenticationListener?.onSuccess(authUser.user)
                } else {
                    proxyAuthenticationListener?.onError(
                            DSAuthenticationException("There is already a different user logged in.")
                    )
                }
                return
            }
        } catch (exception: DSAuthenticationException) {
            DSMLog.e(TAG, "No logged in user or invalid access token")
        }
        if (site != null) {
            DocuSign.getInstance().getTelemetryDelegate().site = site
        }
        // The network call runs on the io scheduler and the result is handled on the Android main
        // thread.
        val legacyAuthenticationService = LegacyAuthenticationService()
        try {
            val loginObservable =
                    legacyAuthenticationService.login(email, password, host)
            val disposable = loginObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { authentication ->
                                try {
                                    // processLegacyUserInfo throws DSAuthenticationException when
                                    // there is no usable account or required fields are missing.
                                    // That is caught below and reported through the proxy.
                                    val authUser = processLegacyUserInfo(authentication, tokenExpiry, userAccountId = userAccountId)
                                    // userInfo is null and loginAccounts is non-null, so
                                    // storeAuthUser takes the storeAuthUserForApi branch.
                                    checkForPreviousUserInfo(
                                            context,
                                            authUser,
                                            null,
                                            authentication.loginAccounts,
                                            proxyAuthenticationListener
                                    )
                                } catch (exception: DSAuthenticationException) {
                                    DSMLog.e(TAG, "Error logging in with legacy methodology")
                                    proxyAuthenticationListener?.onError(exception)
                                }
                            },
                            { throwable ->
                                proxyAuthenticationListener?.onError(
                                        DSAuthenticationException(throwable.message)
                                )
                            })
            // Tracked so the proxy's clearAllDisposables ends this subscription once a result is
            // reported.
            addDisposableToCompositeDisposable(disposable)
        } catch (exception: Exception) {
            // Covers exceptions thrown synchronously while building or subscribing to the login
            // call, not errors emitted by it.
            DSMLog.e(TAG, "Error logging in with legacy methodology", exception)
            proxyAuthenticationListener?.onError(
                    DSAuthenticationException(exception.message)
            )
        }
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
    }

    /**
     * Stores the legacy login result after converting its LoginAccount list into a UserInfo. It
     * then runs the same optional follow-up fetches as the access-token path.
     */
    private fun storeAuthUserForApi(
            context: Context,
            authUser: AuthUser,
            loginAccounts: List<LoginAccount>,
            listener: DSAuthenticationListener?
    ) {
        try {
            AuthUtils.setUserInfoAndAuthUser(
                    context,
                    authUser,
                    getUserInfoFromLegacyUserInfo(authUser, loginAccounts)
            )
        } catch (exception: DSAuthenticationException) {
            // A storage failure is reported and stops the flow before any follow-up request is
            // made.
            listener?.onError(exception)
            return
        }
        // The consumer disclosure is fetched with no listener, so it never delays or decides the
        // login result.
        if (DSISharedPreferences(context).includeConsumerDisclosureWhileLogin) {
            getConsumerDisclosure(context)
        }
        if (DSISharedPreferences(context).includeAccountSettingsWhileLogin) {
            // When account settings are included, the login listener is passed to
            // getAccountSettings instead of being called here.
            getAccountSettings(context, listener)
        } else {
            listener?.onSuccess(authUser.user)
        }
    }

    /**
     * Method which calls UserInfo API if needed and returns the result
     * by using authentication listener.
     *
     * @param accessToken The user-specific access token
     * @param refreshToken The refresh token
     * @param accessTokenExpirySeconds Access token expiry seconds
     * @param context Current application context from where api is called.
     * @param listener Authentication class implements the DSAuthenticationListener and returns
     * result in callback methods `onSuccess()` and `onError()`
     */
    fun login(
            accessToken: String,
            refreshToken: String?,
            accessTokenExpirySeconds: Int,
            context: Context,
            listener: DSAuthenticationListener,
            userAccountId: String? = null
    ) {
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
                object {}.javaClass.enclosingClass?.simpleName,
                object {}.javaClass.enclosingMethod?.name
        )
        // Same preparation as the other logins: the isAuthNeeded preference is set before anything
        // else.
        val dsiSharedPreferences = DSISharedPreferences(context)
        dsiSharedPreferences.isAuthNeeded = true

        // 1 minute token expiry offset
        AuthInfo.tokenExpiryOffset = 60000L

        // Set before the cache check because the fallback loginWithAccessToken reports through the
        // proxy, which reads this field.
        this.authenticationListener = listener

        // If matching UserInfo is cached, return it
        try {
            val authUser = AuthUtils.getAuthUser()

            // A valid, active stored session wins without comparing it to the supplied tokens.
            if (AuthUtils.hasValidAndActiveSession(authUser)) {
                proxyAuthenticationListener?.onSuccess(authUser.user)
                return
            }

            val userInfo = AuthUtils.getUserInfo(context)
            // Skips the UserInfo request only when all three hold: caching is not being cleared,
            // the stored user has userId, accountId, name and email, and a cached UserInfo exists.
            if (!DocuSign.getInstance().clearCachedData &&
                isAuthUserNotEmpty(authUser) &&
                userInfo != null) {
                // Rebuilds AuthSession from passed in tokens
                val authSession = AuthSession(
                        accessToken,
                        refreshToken,
                        AuthUtils.getNormalizedExpiryTime(accessTokenExpirySeconds),
                        null
                )
                AuthUtils.setAuthSession(authSession)
                // Keeps the stored user and REST base URL and only replaces the session.
                val refreshedAuthUser = AuthUser(
                        authUser.user, authSession, authUser.restBaseUrl
                )
                try {
                    // Store AuthUser & Cached UserInfo
                    AuthUtils.setUserInfoAndAuthUser(context, refreshedAuthUser, userInfo)

                    // Telemetry
                    val telemetryMap: HashMap<String, String> = HashMap()
                    telemetryMap["auth_success"] =
                            Status.YES.state
                    // Unlike the proxy, which computes remaining seconds from the stored expiry,
                    // this records the seconds value passed in.
                    telemetryMap["time_to_live"] =
                            accessTokenExpirySeconds.toString()
                    telemetryMap["called_user_info_api"] =
                            Status.NO.state
                    telemetryMap["clear_cache_flag"] =
                            if (DocuSign.getInstance().clearCachedData) Status.YES.state
                            else Status.NO.state
                    DSMCore.getInstance().telemetryDelegate.cacheTelemetryEvent(
                            TelemetryEventCategory.AUTHENTICATION.category,
                            TelemetryEventCategory.AUTHENTICATION.event,
                            telemetryMap
                    )

                    // Calls the caller's listener directly, bypassing the proxy. Tracked
                    // disposables are not cleared here, and the proxy's telemetry is not added on
                    // top of the event above.
                    listener.onSuccess(authUser.user)
                    return
                } catch (exception: DSAuthenticationException) {
                    // A storage failure falls through to the UserInfo request below instead of
                    // failing the login.
                    DSMLog.e(
                        TAG, "Error while storing UserInfo and AuthUser in login without UserInfo call"
                    )
                }
            }
        } catch (exception: DSAuthenticationException) {
            DSMLog.e(TAG, "No logged in user or invalid access token")
        }

        // Call UserInfo API if needed
        loginWithAccessToken(
            accessToken,
            refreshToken,
            accessTokenExpirySeconds,
            context,
            proxyAuthenticationListener!!,
            userAccountId = userAccountId
        )
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
    }

    /**
     * Fetches UserInfo for the token, builds an AuthUser from it and passes it on to
     * checkForPreviousUserInfo.
     */
    private fun loginWithAccessToken(
            accessToken: String,
            refreshToken: String?,
            accessTokenExpirySeconds: Int,
            context: Context,
            listener: DSAuthenticationListener,
            userAccountId: String? = null
    ) {
        val authSession = AuthSession(
            accessToken,
            refreshToken,
            AuthUtils.getNormalizedExpiryTime(accessTokenExpirySeconds),
            null
            )
        // Set before the request because processUserInfo builds the AuthUser from
        // getAuthSession(), which returns this in-memory session first.
        AuthUtils.setAuthSession(authSession)

        val authenticationService = AuthenticationService()

        val userInfoObservable =
                authenticationService.getUserInfoObservable(accessToken)
        val disposable = userInfoObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ userInfo ->
                    if (userInfo == null) {
                        DSMLog.e(TAG, "UserInfo is null")
                        listener.onError(
                            DSAuthenticationException("Unable to authenticate using provided access token")
                        )
                    } else {
                        // Store AuthUser & Cached UserInfo
                        val authUser = processUserInfo(userInfo, userAccountId)
                        // A non-null userInfo with null loginAccounts makes storeAuthUser choose
                        // storeAuthUserForAccessToken.
                        checkForPreviousUserInfo(context, authUser, userInfo, null, listener)
                    }
                }) { error ->
                    DSMLog.e(TAG, error)
                    // Every upstream error is logged and then replaced by one fixed message for
                    // the listener.
                    listener.onError(
                        DSAuthenticationException("Unable to authenticate using provided access token")
                    )
                }
        addDisposableToCompositeDisposable(disposable)
    }

    /**
     * Decides whether a new login may replace a stored user whose account differs, clearing cached
     * data first when that is allowed.
     */
    private fun checkForPreviousUserInfo(
            context: Context,
            newAuthUser: AuthUser,
            userInfo: UserInfo?,
            loginAccounts: List<LoginAccount>?,
            listener: DSAuthenticationListener?
    ) {
        var authUser: AuthUser? = null
        try {
            authUser = AuthUtils.getAuthUser()
        } catch (e: DSAuthenticationException) { }

        // No stored user, or the same account ID compared ignoring case, goes straight to storage.
        // Only a different account triggers clearing.
        if (authUser != null && !newAuthUser.user.accountId.equals(
                        authUser.user.accountId,
                        ignoreCase = true
                )
        ) {
            // Switching to another account requires the SDK-wide clearCachedData setting;
            // otherwise the login fails with an error.
            if (DocuSign.getInstance().clearCachedData) {
                if (DSMDomain.getInstance().docusignDb != null) {
                    // The database is cleared on the io scheduler. Cached user data is cleared and
                    // the new user stored on the main thread, in that order, so the new user is
                    // written after the wipe.
                    val completable: Completable = Completable.fromCallable {
                        DSMDomain.getInstance().docusignDb?.clearAllData()
                    }
                    val disposable = completable
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // Passing a null logout listener means this internal clear reports
                                // nothing on its own.
                                clearCachedUserData(context, null)
                                storeAuthUser(context, newAuthUser, userInfo, loginAccounts, listener)
                            }) { error ->
                                listener?.onError(DSAuthenticationException(error.message))
                            }
                    addDisposableToCompositeDisposable(disposable)
                } else {
                    // No database available, clear the secure store instead
                    val secureStore = DSMCore.getInstance().secureStore
                    secureStore?.clearData()
                    storeAuthUser(context, newAuthUser, userInfo, loginAccounts, listener)
                }
            } else {
                proxyAuthenticationListener?.onError(
                        DSAuthenticationException("Error in Authentication. In order to log in with a new account, set setClearCachedData to true on an instance of DocuSign class.")
                )
            }
        } else {
            // Store AuthUser & Cached UserInfo
            storeAuthUser(context, newAuthUser, userInfo, loginAccounts, listener)
        }
    }

    /**
     * Chooses the storage path by which source is present; userInfo takes precedence over
     * loginAccounts.
     */
    private fun storeAuthUser(
            context: Context,
            newAuthUser: AuthUser,
            userInfo: UserInfo?,
            loginAccounts: List<LoginAccount>?,
            listener: DSAuthenticationListener?
    ) {
        // Store AuthUser & Cached UserInfo
        when {
            // If both userInfo and loginAccounts are null, neither branch runs and no listener is
            // called.
            userInfo != null -> {
                storeAuthUserForAccessToken(context, userInfo, newAuthUser, listener)
            }
            loginAccounts != null -> {
                storeAuthUserForApi(context, newAuthUser, loginAccounts, listener)
            }
        }
    }

    /**
     * Method which logs the user out.
     *
     * @param context Current application context from where api is called.
     * @param clearCachedData Boolean value to indicate whether the cached database data should be cleared.
     * @param logoutListener Logout class implements the DSLogoutListener and returns
     * result in callback methods [logoutListener.onSuccess] and [logoutListener.onError]
     */
    fun logout(context: Context, clearCachedData: Boolean, logoutListener: DSLogoutListener?) {
        // With clearCachedData and a database, the database is cleared before the session.
        // Otherwise only tokens are dropped and the stored profile is kept.
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
                object {}.javaClass.enclosingClass?.simpleName,
                object {}.javaClass.enclosingMethod?.name
        )

        if (clearCachedData && DSMDomain.getInstance().docusignDb != null) {
            val completable: Completable = Completable.fromCallable {
                DSMDomain.getInstance().docusignDb?.clearAllData()
            }
            completable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : CompletableObserver {
                        // The observer keeps its own Disposable so that it can remove exactly this
                        // subscription from the composite when done.
                        override fun onSubscribe(d: Disposable) {
                            logoutDisposable = d
                            addDisposableToCompositeDisposable(d)
                        }

                        // Completion and error run the same cleanup, so logout reports success
                        // even if clearing the database fails.
                        override fun onComplete() {
                            clearAuthSessionAndCachedUserData(context, logoutListener)
                            logoutDisposable?.let { removeDisposableFromCompositeDisposable(it) }
                        }

                        override fun onError(e: Throwable) {
                            clearAuthSessionAndCachedUserData(context, logoutListener)
                            logoutDisposable?.let { removeDisposableFromCompositeDisposable(it) }
                        }

                        // Its null initializer runs when the observer object is constructed, which
                        // is before subscribe calls onSubscribe, so it does not overwrite the
                        // stored Disposable.
                        var logoutDisposable: Disposable? = null
                    })

        } else {
            // Only clear user session data (removing mentions of logged in user)
            clearUserSessionData(context, logoutListener)
        }
        // Runs right after subscribing, so it can finish before the asynchronous database clear
        // does.
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
        DSMCore.getInstance().monitoringAgent?.clear()
    }

    /**
     * Drops the in-memory session first, then clears the stored user data and notifies the
     * listener.
     */
    private fun clearAuthSessionAndCachedUserData(context: Context, listener: DSLogoutListener?) {
        // Clear Auth Session
        AuthInfo.authSession = null
        clearCachedUserData(context, listener)
    }

    /**
     * Method which clears cached session data
     *
     * @param context Current application context from where api is called.
     * @param logoutListener Logout class implements the DSLogoutListener and returns
     * result in callback methods `onSuccess()` and `onError()`
     */
    fun clearCachedUserData(context: Context, logoutListener: DSLogoutListener?) {
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
                object {}.javaClass.enclosingClass?.simpleName,
                object {}.javaClass.enclosingMethod?.name
        )

        // No failure path exists here: the listener always receives onSuccess once AuthUtils
        // returns.
        AuthUtils.clearCachedUserData()
        // call onSuccess Listener and return
        logoutListener?.onSuccess()
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
    }

    /**
     * Nulls the access token, refresh token and API password on the stored user and writes it
     * back. The profile stays, but no session remains.
     */
    private fun clearUserSessionData(context: Context, logoutListener: DSLogoutListener?) {
        try {
            val authUser = AuthUtils.getAuthUser()
            authUser.authSession.accessToken = null
            authUser.authSession.refreshToken = null
            authUser.authSession.apiPassword = null
            // Any failure, including having no stored user, is swallowed so that the cookie clear
            // and onSuccess below still run.
            AuthUtils.setAuthUser(authUser, true)
        } catch (exception: Exception) {}

        // Cleared regardless of whether the stored user could be updated.
        AuthInfo.authSession = null
        DSMUtils.clearWebViewCookies()
        // call onSuccess Listener and return
        logoutListener?.onSuccess()
    }

    fun switchAccount(
            requestCode: Int,
            context: Context,
            authenticationListener: DSAuthenticationListener?
    ) {
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
                object {}.javaClass.enclosingClass?.simpleName,
                object {}.javaClass.enclosingMethod?.name
        )

        // SwitchAccountActivity's outcome is reported through the proxy, which forwards to this
        // listener.
        this.authenticationListener = authenticationListener

        // Same rule as login: requestCode only matters when the context is an Activity.
        if (context is Activity) {
            context.startActivityForResult(
                    Intent(
                            context,
                            SwitchAccountActivity::class.java
                    ),
                    requestCode
            )
        } else {
            context.startActivity(
                    Intent(
                            context,
                            SwitchAccountActivity::class.java
                    )
            )
        }
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
    }

    /**
     * @param context Current application context from where api is called.
     * @return DSUser if exists
     */
    fun getLoggedInUser(context: Context): DSUser {
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
                object {}.javaClass.enclosingClass?.simpleName,
                object {}.javaClass.enclosingMethod?.name
        )
        // Propagates whatever getAuthUser throws when no user is stored; context is not used.
        val authUser = AuthUtils.getAuthUser()
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
        return authUser.user
    }

    /**
     * @param context Current application context from where api is called.
     * @return Current DocuSign account name
     */
    fun getLoggedInAccountName(context: Context): String? {
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
                object {}.javaClass.enclosingClass?.simpleName,
                object {}.javaClass.enclosingMethod?.name
        )
        var accountName: String? = null
        try {
            val userInfo = AuthUtils.getUserInfo(context)
            val loggedInUser = getLoggedInUser(context)
            // Looks up the logged-in account ID in the cached UserInfo by exact match. The result
            // is null when there is no cached UserInfo or no matching account.
            accountName = userInfo?.accounts?.firstOrNull { account ->
                account.account_id == loggedInUser.accountId
            }?.account_name
        } catch (exception: DSAuthenticationException) {
            // Only DSAuthenticationException is caught; the result stays null in that case.
            DSMLog.e(TAG, exception)
        }
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
        return accountName
    }

    /**
     * @return Current base URL
     */
    internal fun getRestBaseUrl(): String {
        // Falls back to the default REST environment when no user is stored.
        return try {
            val authUser = AuthUtils.getAuthUser()
            authUser.restBaseUrl
        } catch (exception: DSAuthenticationException) {
            DSEnvironment.getDefaultRestEnvironment()
        }
    }

    /**
     * @return AuthSession if exists
     */
    internal fun getAuthSession(): AuthSession {
        // Prefers the in-memory session; otherwise reads the stored user's session, which throws
        // when no user is stored.
        return AuthInfo.authSession ?: AuthUtils.getAuthUser().authSession
    }

    /**
     * Example: accounts A(default) and B. userAccountId "B" selects [B]. userAccountId "C" matches
     * nothing and falls back to defaults [A]. With no defaults, the first account is used as
     * defaultAccount while defaultAccounts stays empty.
     */
    private fun processUserInfo(userInfo: UserInfo, userAccountId: String? = null): AuthUser {
        var defaultAccounts = listOf<Account>()
        if (userAccountId != null) {
            defaultAccounts = userInfo.accounts.filter { it.account_id == userAccountId }
        }
        if (defaultAccounts.isEmpty()) {
            defaultAccounts = userInfo.accounts.filter { it.is_default }
        }

        val defaultAccount: Account? = if (defaultAccounts.isNotEmpty()) {
            defaultAccounts[0]
        } else {
            DSMLog.d(TAG, "There is no default account")
            // Use the first account in the accounts list
            userInfo.accounts.firstOrNull()
        }

        // The DSUser's account list holds only the selected accounts, not every account in
        // UserInfo.
        val filteredAccounts = defaultAccounts.map { account ->
            DSAccount(
                account.account_name,
                account.account_id,
                account.is_default
            )
        }

        // With no account at all, accountId becomes an empty string.
        val user = DSUser(userInfo.sub, userInfo.name, userInfo.email,
                defaultAccount?.account_id ?: "", filteredAccounts
                )

        val baseUri = defaultAccount?.base_uri
        // A base URI updates the telemetry site and replaces the network config's REST URL,
        // keeping its accountServerBaseUrl.
        if (baseUri != null) {
            // Log site for telemetry
            DocuSign.getInstance().getTelemetryDelegate().site = baseUri
            // Set restEnvironment
            DSMCore.getInstance().networkConfig = DSMNetworkConfig(
                    DSMCore.getInstance().networkConfig.accountServerBaseUrl,
                    baseUri + DSMUtils.REST_API_PATH
            )
        }

        // The session comes from getAuthSession(), so loginWithAccessToken must have set
        // AuthInfo's session before this runs.
        return AuthUser(
                user,
                getAuthSession(),
                baseUri + DSMUtils.REST_API_PATH
        )
    }

    /**
     * Same flow as storeAuthUserForApi, but stores the UserInfo returned by the server.
     */
    private fun storeAuthUserForAccessToken(
            context: Context,
            userInfo: UserInfo,
            authUser: AuthUser,
            listener: DSAuthenticationListener?
    ) {
        try {
            // On a storage failure the listener gets onError and no follow-up request is made.
            AuthUtils.setUserInfoAndAuthUser(context, authUser, userInfo)
        } catch (exception: DSAuthenticationException) {
            listener?.onError(exception)
            return
        }
        if (DSISharedPreferences(context).includeConsumerDisclosureWhileLogin) {
            getConsumerDisclosure(context)
        }
        if (DSISharedPreferences(context).includeAccountSettingsWhileLogin) {
            // Get AccountSettings with the UserInfo's accountId
            getAccountSettings(context, listener)
        } else {
            listener?.onSuccess(authUser.user)
        }
    }

    private fun processLegacyUserInfo(
            authentication: LoginInformation,
            tokenExpiry: Int?,
            userAccountId: String? = null
    ): AuthUser {
        // The requested account ID is matched with case-sensitive equals; a null userAccountId
        // yields an empty list.
        var defaultAccounts = userAccountId?.let { accountId ->
            authentication.loginAccounts.filter { account ->
                account.accountId.equals(accountId)
            }
        } ?: listOf()
        if (defaultAccounts.isEmpty()) {
            // The default flag is a string here; any casing of "true" counts.
            defaultAccounts = authentication.loginAccounts.filter { account ->
                account.isDefault.equals("true", ignoreCase = true)
            }
        }
        val defaultAccount = if (defaultAccounts.isNotEmpty()) {
            defaultAccounts[0]
        } else {
            DSMLog.d(TAG, "There is no default account")
            // Use the first account in the accounts list
            authentication.loginAccounts?.firstOrNull()
        }

        // An empty account list ends the legacy login with an exception.
        defaultAccount ?: throw DSAuthenticationException("There is no default account")

        defaultAccount.run {
            // Each of userId, userName, email and accountIdGuid must be non-null, or the login
            // fails.
            if (userId == null ||
                userName == null ||
                email == null ||
                accountIdGuid == null
            ) {
                throw DSAuthenticationException("Default account is missing required values")
            }
        }

        // Here isDefault is compared with plain equals("true"), which is case-sensitive.
        val filteredAccounts = defaultAccounts.map { account ->
            DSAccount(
                    account.name, account.accountId, account.isDefault.equals("true")
            )
        }

        val user = DSUser(defaultAccount.userId, defaultAccount.userName,
                defaultAccount.email, defaultAccount.accountIdGuid, filteredAccounts
        )

        // Uses the account's own base URL.
        val baseUri = defaultAccount.baseUrl
        // Get base URL and create AuthSession and AuthUser
        val authSession = AuthSession(
            accessToken = null,
            refreshToken = null,
            accessTokenExpiryTime = tokenExpiry?.let { AuthUtils.getNormalizedExpiryTime(it) },
            apiPassword = authentication.apiPassword
        )
        // The legacy base URL is converted first, then the REST API path is appended.
        val baseUrl = DSMUtils.appendRestApiPathToBaseUrl(
                DSMUtils.getBaseUrlFromLegacyBaseUrl(baseUri)
        )
        val authUser = AuthUser(
                user, authSession, baseUrl
        )
        // The new session is kept in memory; the user is stored once checkForPreviousUserInfo has
        // compared it with the stored one.
        AuthInfo.authSession = authUser.authSession

        return authUser
    }

    /**
     * Api to call the AccountService getConsumerDisclosure API using provided tokens.
     */
    fun getConsumerDisclosureFromAPI(
        context: Context,
        getConsumerDisclosureListener: DSGetConsumerDisclosureListener
    ) {
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
                object {}.javaClass.enclosingClass?.simpleName,
                object {}.javaClass.enclosingMethod?.name
        )
        // Public entry that passes the caller's listener to the private fetch.
        getConsumerDisclosure(
                context, getConsumerDisclosureListener
        )
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
    }

    /**
     * Api to call the AccountService getAccountSettings API using provided tokens.
     */
    fun getAccountSettingsFromAPI(
        context: Context,
        getAccountSettingsListener: DSGetAccountSettingsListener
    ) {
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
                object {}.javaClass.enclosingClass?.simpleName,
                object {}.javaClass.enclosingMethod?.name
        )
        // No authentication listener is passed, so the result reaches only the settings listener.
        getAccountSettings(
            context,
            null,
            getAccountSettingsListener
        )
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
    }

    /**
     * Fetches the default user signature and initials images and stores them in the secure store.
     *
     * @param authenticationListener Authentication class implements the DSAuthenticationListener and returns
     * result in callback methods onSuccess() and onError()
     * @param getAccountSettingsListener
     */
    internal fun getUserSignature(
            authenticationListener: DSAuthenticationListener?,
            getAccountSettingsListener: DSGetAccountSettingsListener? = null
    ) {
        // Without a stored user, only the settings listener hears the error; the authentication
        // listener is not called.
        val dsUser: DSUser
        try {
            dsUser = AuthUtils.getAuthUser().user
        } catch (exception: Exception) {
            getAccountSettingsListener?.onError(exception.message)
            return
        }

        val userSignatureService = UserSignatureService()
        // Lists the user's signatures for the stored account and user IDs.
        val userSignatureSingleObservable = userSignatureService.getUserSignatures(
            dsUser.accountId, dsUser.userId
        )
        // Steps: pick the first signature whose isDefault is "true", fetch its signature image and
        // store it as "UserSignature", then fetch its initials image. That last body becomes the
        // chain's result.
        userSignatureSingleObservable
            .flatMap { userSignaturesResponse ->

                val defaultSignatures =
                        userSignaturesResponse.userSignatures?.filter { userSignature ->
                    userSignature.isDefault == "true"
                }

                val defaultSignature = defaultSignatures?.firstOrNull()

                // No default signature yields no source, which ends in onError below
                defaultSignature?.let { signature ->
                    userSignatureService.getUserSignatureImage(
                        dsUser.accountId,
                        dsUser.userId, "signature_image",
                        signature.signatureId
                    ).flatMap { userSignature ->
                        val secureStore = DSMCore.getInstance().secureStore
                        // Each image is stored only when bytes were read and a secure store
                        // exists.
                        val bytes = userSignature.bytes()
                        if (bytes != null && secureStore != null) {
                            secureStore.setData("UserSignature", bytes)
                        }

                        userSignatureService.getUserSignatureImage(
                            dsUser.accountId,
                            dsUser.userId, "initials_image",
                            signature.signatureId
                        )
                    }.subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.trampoline())
                }
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<ResponseBody> {

                var userSignatureDisposable: Disposable? = null
                override fun onSubscribe(d: Disposable) {
                    this.userSignatureDisposable = d
                    addDisposableToCompositeDisposable(d)
                }

                // The final body holds the initials image, stored under "UserInitials".
                override fun onSuccess(userSignatureResponse: ResponseBody) {
                    val secureStore = DSMCore.getInstance().secureStore
                    val bytes = userSignatureResponse.bytes()
                    if (bytes != null && secureStore != null) {
                        secureStore.setData("UserInitials", bytes)
                    }

                    // Both listeners are told of success after the images are handled.
                    authenticationListener?.onSuccess(dsUser)
                    getAccountSettingsListener?.onSuccess()
                    userSignatureDisposable?.let { removeDisposableFromCompositeDisposable(it) }
                }

                // Failures are logged at debug level and still reported as success, so a missing
                // signature never fails the login or settings request.
                override fun onError(exception: Throwable) {
                    DSMLog.d(TAG, exception)
                    authenticationListener?.onSuccess(dsUser)
                    getAccountSettingsListener?.onSuccess()
                    userSignatureDisposable?.let { removeDisposableFromCompositeDisposable(it) }
                }
            })
    }

    /**
     * Requests settings for the stored user's account. The observer from accountSettingsObserver
     * receives this delegate and both listeners.
     */
    private fun getAccountSettings(
            context: Context,
            listener: DSAuthenticationListener?,
            getAccountSettingsListener: DSGetAccountSettingsListener? = null
    ) {
        val dsUser: DSUser
        try {
            // Without a stored user, only the settings listener hears the error, with a prefixed
            // message.
            dsUser = AuthUtils.getAuthUser().user
        } catch (exception: Exception) {
            getAccountSettingsListener?.onError(
                "Failed to load settings as part of login " + exception.message
            )
            return
        }
        val accountService = AccountService()
        val accountSettingsObservable = accountService.getAccountSettings(dsUser.accountId)

        accountSettingsObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        accountSettingsObserver(
                                context,
                                this,
                                listener,
                                accountSettingsListener = getAccountSettingsListener,
                                dsUser = dsUser
                        )
                )
    }

    /**
     * Api to call the AccountService getConsumerDisclosure API using provided tokens.
     */
    private fun getConsumerDisclosure(
            context: Context,
            getConsumerDisclosureListener: DSGetConsumerDisclosureListener? = null
    ) {
        val dsUser: DSUser
        try {
            // Without a stored user, the error goes only to the disclosure listener, which may be
            // null during login.
            dsUser = AuthUtils.getAuthUser().user
        } catch (exception: Exception) {
            getConsumerDisclosureListener?.onError(
                    "Error in fetching consumer disclosure " + exception.message
            )
            return
        }
        val accountService = AccountService()
        val consumerDisclosureObservable =
            accountService.getAccountConsumerDisclosure(
                dsUser.accountId
            )
        // No observeOn is applied, so the observer's callbacks run on the io scheduler.
        consumerDisclosureObservable.subscribeOn(Schedulers.io())
                .subscribe(
                        consumerDisclosureObserver(
                                getConsumerDisclosureListener,
                                dsDelegate = this
                        )
                )
    }

    fun isSessionActive(context: Context): Boolean {
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
                object {}.javaClass.enclosingClass?.simpleName,
                object {}.javaClass.enclosingMethod?.name
        )
        // Defaults to false, which is also the result when no user is stored.
        var hasValidAndActiveSession = false
        try {
            val authUser = AuthUtils.getAuthUser()
            hasValidAndActiveSession =
                    AuthUtils.hasValidAndActiveSession(authUser)
        } catch (ignored: DSAuthenticationException) {
        }
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
        return hasValidAndActiveSession
    }

    /**
     * Builds a UserInfo from legacy login data so that both login paths store the same type.
     */
    private fun getUserInfoFromLegacyUserInfo(
        authUser: AuthUser,
        accounts: List<LoginAccount>
    ): UserInfo {
        // accountIdGuid becomes the account ID. isDefault is true only for "true" in any casing; a
        // null isDefault gives false.
        val filteredAccounts = accounts.map { account ->
            Account(
                account.accountIdGuid,
                account.isDefault?.toBoolean() ?: false,
                account.name,
                DSMUtils.getBaseUrlFromLegacyBaseUrl(account.baseUrl)
            )
        }

        // Only name, email and accounts carry data; the other UserInfo fields are empty strings.
        return UserInfo(
            "",
            authUser.user.name,
            "",
            "",
            "",
            authUser.user.email,
            filteredAccounts
        )
    }

    /**
     * True only when userId, accountId, name and email are all non-empty; a null user gives false.
     */
    private fun isAuthUserNotEmpty(authUser: AuthUser?): Boolean {
        if (authUser == null) {
            return false
        }
        val user = authUser.user
        return user.userId.isNotEmpty() && user.accountId.isNotEmpty() &&
                user.name.isNotEmpty() && user.email.isNotEmpty()
    }

    public override fun addDisposableToCompositeDisposable(disposable: Disposable) {
        compositeDisposableHandler.addDisposableToCompositeDisposable(disposable)
    }

    /**
     * Called by both proxy callbacks, so every outcome ends all tracked subscriptions.
     */
    public override fun clearAllDisposables() {
        compositeDisposableHandler.clearAllDisposables()
    }

    public override fun removeDisposableFromCompositeDisposable(disposable: Disposable): Boolean {
        return compositeDisposableHandler.removeDisposableFromCompositeDisposable(disposable)
    }

}
