package com.dalvoza.androidsdk.core.network

import com.dalvoza.androidsdk.core.DSMCore
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Base of the REST services that call the API through their own Retrofit interfaces, against the
 * REST base URL of [DSMCore.networkConfig].
 */
internal abstract class DSMRetrofitService : DSMBaseService() {

    /** Retrofit with the default timeouts. */
    fun getDSRetrofit(): Retrofit = getDSCustomRetrofit(TIMEOUT_IN_SECS)

    /** Retrofit whose read timeout is [readTimeOut] seconds. */
    fun getDSCustomRetrofit(readTimeOut: Long): Retrofit {
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_IN_SECS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_IN_SECS, TimeUnit.SECONDS)
            .readTimeout(readTimeOut, TimeUnit.SECONDS)
        addInterceptor(builder)
        return Retrofit.Builder()
            .baseUrl(DSMCore.getInstance().networkConfig.restBaseUrl)
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }
}
