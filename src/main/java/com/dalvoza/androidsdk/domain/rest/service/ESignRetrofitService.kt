/*
 * api() builds a new ESignApi from getDSRetrofit on each call, and the interceptor below rewrites
 * every request made by that client. The validity check delegates to AuthUtils.
 */
package com.dalvoza.androidsdk.domain.rest.service

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.network.DSMRetrofitService
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.domain.rest.api.ESignApi
import com.dalvoza.androidsdk.domain.util.AuthUtils
import io.reactivex.Single
import java.util.UUID
import okhttp3.OkHttpClient

/**
 * Base of the services that call [ESignApi] as the signed-in user: each request carries the
 * common headers and the user's authentication header.
 */
internal abstract class ESignRetrofitService : DSMRetrofitService() {

    override fun isAccessTokenOrApiPasswordValid(): Single<Boolean> = AuthUtils.isAccessTokenOrPasswordValid()

    override fun addInterceptor(okHttpBuilder: OkHttpClient.Builder) {
        okHttpBuilder.addInterceptor { chain ->
            val builder = chain.request().newBuilder()
            // Each request gets a new random UUID for the common headers. header() replaces any
            // existing value rather than adding a second one.
            DSMUtils.getCommonApiHeaders(DSMCore.getInstance().context, UUID.randomUUID().toString())
                .forEach { (key, value) -> builder.header(key, value) }
            val auth = AuthUtils.getAuthenticationHeader()
            // An empty auth value is skipped, so the request is sent without an authentication
            // header.
            if (auth.second.isNotEmpty()) builder.header(auth.first, auth.second)
            chain.proceed(builder.build())
        }
    }

    protected fun api(): ESignApi = getDSRetrofit().create(ESignApi::class.java)

    protected fun traceToken() = UUID.randomUUID().toString()
}
