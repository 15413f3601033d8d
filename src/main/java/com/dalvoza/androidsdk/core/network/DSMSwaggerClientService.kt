package com.dalvoza.androidsdk.core.network

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.esign.client.ApiClient
import java.util.UUID
import retrofit2.Call

/**
 * Base of the REST services that call the API through the e-sign client library.
 */
internal abstract class DSMSwaggerClientService : DSMBaseService() {

    /**
     * A client on the REST base URL. Unless [useDefaultSwaggerClientHeaders] is false, it sends the
     * common headers, and the authentication header when the request has none.
     */
    fun createSwaggerApiClient(): ApiClient {
        val client = ApiClient(DSMCore.getInstance().networkConfig.restBaseUrl)
        if (useDefaultSwaggerClientHeaders()) {
            setSwaggerClientHeaders(client, DSMUtils.getCommonApiHeaders(DSMCore.getInstance().context, UUID.randomUUID().toString()))
            client.okBuilder.addInterceptor { chain ->
                val request = chain.request()
                val header = getSwaggerClientAuthenticationHeader()
                chain.proceed(
                    if (request.header(header.first) == null && header.second.isNotEmpty())
                        request.newBuilder().header(header.first, header.second).build()
                    else request
                )
            }
        }
        return client
    }

    fun setSwaggerClientBaseUrl(client: ApiClient, url: String) {
        client.setBasePath(url)
    }

    fun setSwaggerClientHeaders(client: ApiClient, headers: Map<String, String>) {
        headers.forEach { (key, value) -> client.addDefaultHeader(key, value) }
    }

    open fun getSwaggerClientAuthenticationHeader(): Pair<String, String> = Pair(AUTHENTICATION_HEADER_KEY_AUTHORIZATION, "")

    open fun useDefaultSwaggerClientHeaders(): Boolean = true

    /** The call, sent with the authentication header by the client's interceptor. */
    fun <T> Call<T>.executeWithAuthentication(): Call<T> = this
}
