package com.dalvoza.androidsdk.domain.util

import android.content.Context
import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.network.DSMBaseService
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.domain.AuthInfo
import com.dalvoza.androidsdk.domain.models.AuthSession
import com.dalvoza.androidsdk.domain.models.AuthUser
import com.dalvoza.androidsdk.domain.rest.model.UserInfo
import com.dalvoza.androidsdk.exceptions.DSAuthenticationException
import io.reactivex.Single

/**
 * The signed-in user and session: kept in memory and, encrypted, in the secure store.
 */
object AuthUtils {

    private const val AUTH_USER_KEY = "AuthUser"
    private const val USER_INFO_KEY = "UserInfo"

    private var cachedAuthUser: AuthUser? = null

    @get:JvmName("authUser")
    val authUser: AuthUser
        get() = getAuthUser()

    /** The stored user; throws when nobody is signed in. */
    @Synchronized
    @Throws(DSAuthenticationException::class)
    fun getAuthUser(): AuthUser {
        cachedAuthUser?.let { return it }
        val stored = read(AUTH_USER_KEY, AuthUser::class.java)
            ?: throw DSAuthenticationException("No authenticated user found. Please login")
        cachedAuthUser = stored
        return stored
    }

    /** Keeps [authUser] in memory and in the store; [sessionEnded] also drops this run's session. */
    fun setAuthUser(authUser: AuthUser, sessionEnded: Boolean = false) {
        cachedAuthUser = authUser
        write(AUTH_USER_KEY, authUser)
        if (sessionEnded) AuthInfo.authSession = null
    }

    fun setAuthSession(authSession: AuthSession) {
        AuthInfo.authSession = authSession
    }

    @Throws(DSAuthenticationException::class)
    fun setUserInfoAndAuthUser(context: Context, authUser: AuthUser, userInfo: UserInfo) {
        if (!write(USER_INFO_KEY, userInfo) || !write(AUTH_USER_KEY, authUser)) {
            throw DSAuthenticationException("Unable to store the user")
        }
        cachedAuthUser = authUser
    }

    fun getUserInfo(context: Context): UserInfo? = read(USER_INFO_KEY, UserInfo::class.java)

    /** Forgets the user, the session and everything kept for the user in the secure store. */
    @Synchronized
    fun clearCachedUserData() {
        cachedAuthUser = null
        AuthInfo.authSession = null
        DSMCore.getInstance().secureStore?.clearData()
    }

    /** Expiry time, in ms since the epoch, of a token that lives [expiresInSeconds]. */
    fun getNormalizedExpiryTime(expiresInSeconds: Int): Long =
        System.currentTimeMillis() + expiresInSeconds * 1000L - AuthInfo.tokenExpiryOffset

    fun hasValidAndActiveSession(authUser: AuthUser): Boolean = isSessionValid(authUser.authSession)

    fun isAccessTokenOrPasswordValid(): Single<Boolean> = Single.fromCallable {
        try {
            isSessionValid(AuthInfo.authSession ?: getAuthUser().authSession)
        } catch (e: DSAuthenticationException) {
            false
        }
    }

    /**
     * "Authorization: Bearer …" for a token session, or the credentials header for a session
     * signed in with the API password.
     */
    fun getAuthenticationHeader(): Pair<String, String> {
        val session = AuthInfo.authSession ?: try {
            getAuthUser().authSession
        } catch (e: DSAuthenticationException) {
            null
        }
        val accessToken = session?.accessToken
        val apiPassword = session?.apiPassword
        return when {
            !accessToken.isNullOrEmpty() ->
                Pair(DSMBaseService.AUTHENTICATION_HEADER_KEY_AUTHORIZATION, "Bearer $accessToken")
            !apiPassword.isNullOrEmpty() ->
                Pair(DSMBaseService.DOCUSIGN_AUTH_HEADER_KEY,
                    DSMBaseService.getXDocuSignAuthenticationHeader(getAuthUser().user.email, apiPassword))
            else -> Pair(DSMBaseService.AUTHENTICATION_HEADER_KEY_AUTHORIZATION, "")
        }
    }

    /** A token or API password that has not reached its expiry time (when it has one). */
    private fun isSessionValid(session: AuthSession?): Boolean {
        session ?: return false
        if (session.accessToken.isNullOrEmpty() && session.apiPassword.isNullOrEmpty()) return false
        val expiry = session.accessTokenExpiryTime ?: return true
        return expiry > System.currentTimeMillis()
    }

    private fun write(key: String, value: Any): Boolean =
        DSMCore.getInstance().secureStore?.setData(key, DSMUtils.gson.toJson(value).toByteArray(Charsets.UTF_8)) ?: false

    private fun <T> read(key: String, type: Class<T>): T? =
        DSMCore.getInstance().secureStore?.getData(key)?.let { DSMUtils.gson.fromJson(String(it, Charsets.UTF_8), type) }
}
