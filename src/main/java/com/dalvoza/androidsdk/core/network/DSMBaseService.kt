package com.dalvoza.androidsdk.core.network

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.core.exceptions.DSMRestException
import com.dalvoza.androidsdk.core.network.model.ErrorResponse
import com.dalvoza.androidsdk.core.telemetry.rest.service.TelemetryService
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.core.util.Generated
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.io.IOException
import java.util.Locale
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response

/**
 * The base class for all Rest services.
 *
 * Wraps Retrofit calls into Rx types, logs them and records telemetry for each call.
 *
 * @property gson Holds the GSON instance to be used by this class/service.
 * */
@Generated
internal abstract class DSMBaseService {
    companion object {
        // Timeout in seconds.
        const val TIMEOUT_IN_SECS = 45L

        const val HEADER_KEY_CONTENT_TYPE = "Content-Type"
        const val HEADER_VALUE_CONTENT_TYPE = "application/x-www-form-URLencoded"
        const val DOCUSIGN_AUTH_HEADER_KEY = "X-DocuSign-Authentication"
        const val AUTHENTICATION_HEADER_KEY_AUTHORIZATION = "Authorization"
        const val NULL_RESPONSE_ERROR = "call successful, but null response"

        fun getXDocuSignAuthenticationHeader(email: String, password: String): String {
            return String.format(Locale.US,
                "<DocuSignCredentials>" +
                        "<Username><![CDATA[%s]]></Username><Password><![CDATA[%s]]></Password>" +
                        "<IntegratorKey>%s</IntegratorKey>" +
                        "</DocuSignCredentials>", email, password, DSMCore.getInstance().getIntegratorKey())
        }
    }

    protected var gson: Gson = DSMUtils.getGson()

    /**
     * Hook for subclasses to add interceptors to the OkHttp client builder.
     *
     * Does nothing by default.
     * */
    open fun addInterceptor(okHttpBuilder: OkHttpClient.Builder) {}

    /**
     * Checks if the current access token or API password are valid.
     *
     * Each login mechanism shall override and define its own logic of checking
     * the validity of the current API password or access token. This is called before
     * the calls wrapped by [wrapSingle] and [wrapCompletable].
     *
     * @return Single of boolean
     * */
    abstract fun isAccessTokenOrApiPasswordValid(): Single<Boolean>


    fun <T> wrapSingle(className: String, traceToken: String, createCallInstance: () -> Call<T>): Single<T> {
        val startTime = System.currentTimeMillis()
        var error: String? = null
        val createdCallInstance = createCallInstance.invoke()
        val requestUrl = createdCallInstance.request()?.url()?.toString()
        val requestMethod = createdCallInstance.request()?.method()
        return isAccessTokenOrApiPasswordValid().flatMap { authOk: Boolean ->
                Single.create { subscriber: SingleEmitter<T> ->
                    if (authOk) {
                        try {
                            val response = createdCallInstance.clone().execute()
                            logApiData(className, createdCallInstance, response)
                            val endTime = System.currentTimeMillis()

                            if (response.isSuccessful) {
                                val data = response.body()
                                if (data != null) {
                                    if (!className.equals(TelemetryService.TAG)) DSMCore.getInstance()
                                        .telemetryDelegate.cacheRestApiEvent(
                                        traceToken,
                                        requestUrl,
                                        requestMethod,
                                        startTime,
                                        endTime, null
                                    )
                                    subscriber.onSuccess(data)
                                } else {
                                    val httpCode = response.code()
                                    error = httpCode.toString()
                                    val httpMessage = response.message()
                                    if (httpMessage != null) error += ": $httpMessage"
                                    error += ": $NULL_RESPONSE_ERROR"
                                    if (!className.equals(TelemetryService.TAG)) DSMCore.getInstance()
                                        .telemetryDelegate.cacheRestApiEvent(
                                        traceToken,
                                        requestUrl,
                                        requestMethod,
                                        startTime,
                                        endTime,
                                        error
                                    )
                                    subscriber.onError(DSMRestException(httpCode, null, NULL_RESPONSE_ERROR))
                                }
                            } else {
                                val errorBody = response.errorBody()?.string()
                                val httpCode = response.code()
                                error = httpCode.toString()
                                val httpMessage = response.message()
                                if (httpMessage != null) error += ": $httpMessage"
                                if (errorBody != null) {
                                    val errorResponse =
                                        gson.fromJson(errorBody, ErrorResponse::class.java)
                                    val errorCode = errorResponse?.errorCode
                                    val message = errorResponse?.message
                                    if (errorCode != null) error += ": $errorCode"
                                    if (message != null) error += ": $message"
                                    if (!className.equals(TelemetryService.TAG)) DSMCore.getInstance()
                                        .telemetryDelegate.cacheRestApiEvent(
                                        traceToken,
                                        requestUrl,
                                        requestMethod,
                                        startTime,
                                        endTime,
                                        error
                                    )
                                    subscriber.onError(
                                        DSMRestException(
                                            httpCode,
                                            errorResponse?.errorCode,
                                            errorResponse?.message
                                        )
                                    )
                                } else {
                                    error += ": $NULL_RESPONSE_ERROR"
                                    if (!className.equals(TelemetryService.TAG)) DSMCore.getInstance()
                                        .telemetryDelegate.cacheRestApiEvent(
                                        traceToken,
                                        requestUrl,
                                        requestMethod,
                                        startTime,
                                        endTime,
                                        error
                                    )
                                    subscriber.onError(DSMRestException(httpCode, null, NULL_RESPONSE_ERROR))
                                }
                            }
                        } catch (e: IOException) {
                            val endTime = System.currentTimeMillis()
                            // Record the error for the given REST API call in the cache.
                            if (!className.equals(TelemetryService.TAG)) DSMCore.getInstance()
                                .telemetryDelegate.cacheRestApiEvent(
                                traceToken, requestUrl, requestMethod,
                                startTime, endTime, e.message
                            )
                            subscriber.onError(DSMCoreException(message = e.message))

                        } catch (e: JsonSyntaxException) {
                            val endTime = System.currentTimeMillis()
                            // Record the error for the given REST API call in the cache.
                            if (!className.equals(TelemetryService.TAG)) DSMCore.getInstance()
                                .telemetryDelegate.cacheRestApiEvent(
                                traceToken, requestUrl, requestMethod,
                                startTime, endTime, e.message
                            )
                            subscriber.onError(DSMCoreException(message = e.message))
                        }
                    } else {
                        val endTime = System.currentTimeMillis()
                        // Record the error for the given REST API call in the cache.
                        if (!className.equals(TelemetryService.TAG)) DSMCore.getInstance()
                            .telemetryDelegate
                            .cacheRestApiEvent(
                                traceToken, requestUrl, requestMethod, startTime, endTime,
                                "Failed to authenticate user. Please login to continue"
                            )
                        subscriber.onError(DSMCoreException(message = "Failed to authenticate user. Please login to continue"))
                    }
                }
            }

    }

    fun <T> wrapCompletable(className: String, traceToken: String, createCallInstance: () -> Call<T>): Completable {
        val startTime = System.currentTimeMillis()
        var error: String?
        val createdCallInstance = createCallInstance.invoke()
        val requestUrl = createdCallInstance.request()?.url()?.toString()
        val requestMethod = createdCallInstance.request()?.method()
        return isAccessTokenOrApiPasswordValid().flatMapCompletable { authOk: Boolean ->
                Completable.create { subscriber: CompletableEmitter ->
                    if (authOk) {
                        try {
                            val response = createdCallInstance.clone().execute()
                            logApiData(className, createdCallInstance, response)
                            val endTime = System.currentTimeMillis()
                            if (response.isSuccessful) {
                                if (!className.equals(TelemetryService.TAG)) DSMCore.getInstance()
                                    .telemetryDelegate.cacheRestApiEvent(
                                    traceToken,
                                    requestUrl,
                                    requestMethod,
                                    startTime,
                                    endTime,
                                    null
                                )
                                subscriber.onComplete()
                            } else {
                                val errorBody = response.errorBody()?.string()
                                if (!className.equals(TelemetryService.TAG)) {
                                    val httpCode = response.code()
                                    error = httpCode.toString()
                                    error += ": " + response.message()
                                    if (errorBody != null) {
                                        val errorResponse = gson.fromJson(
                                            errorBody,
                                            ErrorResponse::class.java
                                        )
                                        val errorCode = errorResponse?.errorCode
                                        val message = errorResponse?.message
                                        if (errorCode != null) error += ": $errorCode"
                                        if (message != null) error += ": $message"
                                    }
                                    if (!className.equals(TelemetryService.TAG)) DSMCore.getInstance()
                                        .telemetryDelegate.cacheRestApiEvent(
                                        traceToken, requestUrl, requestMethod,
                                        startTime, endTime, error
                                    )
                                }
                                handleError(response, subscriber, errorBody)
                            }
                        } catch (e: IOException) {
                            val endTime = System.currentTimeMillis()
                            // Record the error for the given REST API call in the cache.
                            if (!className.equals(TelemetryService.TAG)) DSMCore.getInstance()
                                .telemetryDelegate.cacheRestApiEvent(
                                traceToken, requestUrl,
                                requestMethod, startTime, endTime, e.message
                            )
                            subscriber.onError(DSMCoreException(message = e.message))
                        } catch (e: JsonSyntaxException) {
                            val endTime = System.currentTimeMillis()
                            // Record the error for the given REST API call in the cache.
                            if (!className.equals(TelemetryService.TAG)) DSMCore.getInstance()
                                .telemetryDelegate.cacheRestApiEvent(
                                traceToken, requestUrl,
                                requestMethod, startTime, endTime, e.message
                            )
                            subscriber.onError(DSMCoreException(message = e.message))
                        }
                    } else {
                        val endTime = System.currentTimeMillis()
                        // Record the error for the given REST API call in the cache.
                        if (!className.equals(TelemetryService.TAG)) DSMCore.getInstance()
                            .telemetryDelegate
                            .cacheRestApiEvent(
                                traceToken, requestUrl, requestMethod, startTime, endTime,
                                "Failed to authenticate user. Please login to continue"
                            )
                        subscriber.onError(DSMCoreException(message = "Failed to authenticate user. Please login to continue"))
                    }
                }
            }

    }

    fun <T> wrapSingleWithoutAuthenticationCheck(
        className: String, traceToken: String,
        call: Call<T>): Single<T> {
        val startTime = System.currentTimeMillis()

        var error: String? = null

        val requestUrl = call.request()?.url()?.toString()
        val requestMethod = call.request()?.method()
        return Single.create { subscriber: SingleEmitter<T> ->
            try {
                val response = call.clone().execute()
                logApiData(className, call, response)
                val endTime = System.currentTimeMillis()

                if (response.isSuccessful) {
                    val data = response.body()
                    if (data != null) {
                        subscriber.onSuccess(data)
                        if (!className.equals(TelemetryService.TAG))
                            DSMCore.getInstance().telemetryDelegate
                                .cacheRestApiEvent(
                                    traceToken, requestUrl, requestMethod, startTime, endTime, null
                                )
                    } else {
                        val httpCode = response.code()
                        error = httpCode.toString()
                        val httpMessage = response.message()
                        if (httpMessage != null) error += ": $httpMessage"
                        error += ": $NULL_RESPONSE_ERROR"
                        subscriber.onError(DSMRestException(httpCode, null, NULL_RESPONSE_ERROR))
                        if (!className.equals(TelemetryService.TAG))
                            DSMCore.getInstance().telemetryDelegate
                                .cacheRestApiEvent(
                                    traceToken, requestUrl, requestMethod,
                                    startTime, endTime, error
                                )
                    }
                } else {
                    val errorBody = response.errorBody()?.string()
                    val httpCode = response.code()
                    error = httpCode.toString()
                    val httpMessage = response.message()
                    if (httpMessage != null) error += ": $httpMessage"
                    if (errorBody != null) {
                        val errorResponse = gson.fromJson(
                            errorBody,
                            ErrorResponse::class.java
                        )
                        val errorCode = errorResponse?.errorCode
                        val message = errorResponse?.message
                        if (errorCode != null) error += ": $errorCode"
                        if (message != null) error += ": $message"
                        subscriber.onError(DSMRestException(httpCode, errorCode, message))
                        if (!className.equals(TelemetryService.TAG))
                            DSMCore.getInstance().telemetryDelegate
                                .cacheRestApiEvent(
                                    traceToken, requestUrl, requestMethod,
                                    startTime, endTime, error
                                )
                    } else {
                        subscriber.onError(DSMRestException(httpCode, null))
                        if (!className.equals(TelemetryService.TAG))
                            DSMCore.getInstance().telemetryDelegate
                                .cacheRestApiEvent(
                                    traceToken, requestUrl, requestMethod,
                                    startTime, endTime, error
                                )
                    }
                }
            } catch (e: IOException) {
                val endTime = System.currentTimeMillis()
                subscriber.onError(DSMCoreException(message = e.message))
                // Record the error for the given REST API call in the cache.
                if (!className.equals(TelemetryService.TAG))
                    DSMCore.getInstance().telemetryDelegate
                        .cacheRestApiEvent(
                            traceToken, requestUrl, requestMethod, startTime, endTime, e.message
                        )
            } catch (e: JsonSyntaxException) {
                val endTime = System.currentTimeMillis()
                subscriber.onError(DSMCoreException(message = e.message))
                if (!className.equals(TelemetryService.TAG))
                    DSMCore.getInstance().telemetryDelegate
                        .cacheRestApiEvent(
                            traceToken, requestUrl, requestMethod,
                            startTime, endTime, e.message
                        )
            }
        }
    }

    private fun <T> logApiData(className: String, call: Call<T>, response: Response<T>) {
        val calledUrl = call.request().url()
        val code = response.code()
        DSMLog.i(className, "called $calledUrl with code $code")
    }

    open fun <T> handleError(
        response: Response<T>,
        subscriber: CompletableEmitter,
        errorBody: String? = response.errorBody()?.string()
    ) {
        if (errorBody == null) {
            val httpCode = response.code()
            subscriber.onError(DSMRestException(httpCode, null, NULL_RESPONSE_ERROR))
        } else {
            val errorResponse = gson.fromJson(errorBody, ErrorResponse::class.java)
            val httpCode = response.code()
            subscriber.onError(DSMRestException(httpCode, errorResponse?.errorCode, errorResponse?.message))
        }
    }

}
