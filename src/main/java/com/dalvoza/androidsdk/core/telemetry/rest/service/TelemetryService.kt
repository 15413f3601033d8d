/*
 * Posts a batch of event maps as a JSON list to the account server's telemetry path, with the
 * instrumentation key as a header. Each call builds a Retrofit client from the base class and
 * hands the call to wrapCompletable, which the caller subscribes to.
 */
package com.dalvoza.androidsdk.core.telemetry.rest.service

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.network.DSMRetrofitService
import io.reactivex.Completable
import io.reactivex.Single
import java.util.UUID
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Sends cached telemetry events, keyed by the instrumentation key, to the telemetry endpoint of the
 * account server. Its own calls are not recorded as telemetry.
 */
internal class TelemetryService : DSMRetrofitService() {

    companion object {
        const val TAG = "TelemetryService"
        private const val TELEMETRY_PATH = "telemetry/v1/track"
    }

    internal interface TelemetryApi {
        @POST
        fun track(@Url url: String, @Header("X-Instrumentation-Key") key: String, @Body events: @JvmSuppressWildcards List<Map<String, Any?>>): Call<ResponseBody>
    }

    /**
     * Always reports true, so sending never waits on an access-token check.
     */
    override fun isAccessTokenOrApiPasswordValid(): Single<Boolean> = Single.just(true)

    fun sendEvents(instrumentationKey: String, events: List<Map<String, Any?>>): Completable {
        val url = DSMCore.getInstance().networkConfig.accountServerBaseUrl.trimEnd('/') + "/" + TELEMETRY_PATH
        return wrapCompletable(TAG, UUID.randomUUID().toString()) {
            getDSRetrofit().create(TelemetryApi::class.java).track(url, instrumentationKey, events)
        }
    }
}
