/*
 * Fetches login information for an email and password through a generated Swagger API client.
 * Default client headers are turned off, so login must set the base URL and headers on the shared
 * swaggerClient before it builds the AuthenticationApi call. It builds the common headers under a
 * new request id and adds a credentials header built from the email and password. The call is then
 * wrapped without the token validity check.
 */
package com.dalvoza.androidsdk.domain.rest.service

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.core.network.DSMBaseService
import com.dalvoza.androidsdk.core.network.DSMSwaggerClientService
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.domain.util.AuthUtils
import com.dalvoza.esign.api.AuthenticationApi
import com.dalvoza.esign.model.LoginInformation

import io.reactivex.Single

import java.util.UUID

import retrofit2.Call

/**
 * Internal class for sending Authentication related calls
 */
internal class LegacyAuthenticationService : DSMSwaggerClientService() {
    
    /**
     * This property builds the ApiClient and is used to make the API rest calls used for Authentication
     */
    private val swaggerClient = createSwaggerApiClient()

    /**
     * Creates a new service from the shared swaggerClient on each call.
     */
    internal fun getAuthenticationApi(): AuthenticationApi {
        return swaggerClient.createService(AuthenticationApi::class.java)
    }

    override fun isAccessTokenOrApiPasswordValid(): Single<Boolean> {
        return AuthUtils.isAccessTokenOrPasswordValid()
    }

    override fun getSwaggerClientAuthenticationHeader() = AuthUtils.getAuthenticationHeader()

    /**
     * Headers are set explicitly on the swagger client in [login].
     */
    override fun useDefaultSwaggerClientHeaders() = false

    @Throws(DSMCoreException::class)
    fun login(email: String, password: String, host: String): Single<LoginInformation> {
        // The base URL is reset from host on every login, with the REST API path appended, and it
        // stays on the shared client afterwards.
        setSwaggerClientBaseUrl(swaggerClient, DSMUtils.appendRestApiPathToBaseUrl(host))
        val requestId = UUID.randomUUID().toString()
        val context = DSMCore.getInstance().context
        val headerMap = DSMUtils.getCommonApiHeaders(
            context,
            requestId
        )
        val xDocuSignAuthHeader = DSMBaseService.getXDocuSignAuthenticationHeader(email, password)
        headerMap[DSMBaseService.DOCUSIGN_AUTH_HEADER_KEY] = xDocuSignAuthHeader
        setSwaggerClientHeaders(swaggerClient, headerMap)
        val call: Call<LoginInformation> = getAuthenticationApi().loginInformationGetLoginInformation(true, false, true, "none")
        // Skips the token check because this request authenticates through the credentials header
        // added above rather than through a stored token.
        return wrapSingleWithoutAuthenticationCheck(
            TAG,
            requestId,
            call
        )
    }
    
    companion object {
        private const val TAG: String = "LegacyAuthenticationService"
    }
}
