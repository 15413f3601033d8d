/*
 * Exposes authenticated REST calls to SDK callers. createApiService builds a service interface
 * through the inner DSMESignService, and the two invoke methods run a caller-supplied Call factory
 * with authentication and report the outcome to a DSESignApiListener. Each public method wraps its
 * work in the monitoring agent's preProcess and postProcess, which are skipped when no agent
 * exists. Every subscription's Disposable is handed to the delegated composite disposable handler,
 * and the inner service takes its auth header and token check from AuthUtils.
 */
package com.dalvoza.androidsdk.delegates

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.core.network.DSMSwaggerClientService
import com.dalvoza.androidsdk.core.disposables.CompositeDisposableHandler
import com.dalvoza.androidsdk.core.disposables.IDisposableHandler
import com.dalvoza.androidsdk.domain.util.AuthUtils
import com.dalvoza.androidsdk.exceptions.DSRestException
import com.dalvoza.androidsdk.listeners.DSESignApiListener
import io.reactivex.CompletableObserver
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import retrofit2.Call

class DSESignApiDelegate : DSBaseDelegate(), IDisposableHandler by CompositeDisposableHandler() {
    companion object {
        val TAG = "DSESignApiDelegate"
    }

    /**
     * One service instance is shared by all three public methods, so their calls go through the
     * same client setup.
     */
    private var eSignService = DSMESignService()

    @Throws(DSMCoreException::class)
    fun <T> createApiService(serviceClass: Class<T>): T {
        val performanceId = DSMCore.getInstance().getMonitoringAgent()?.preProcess(
            object {}.javaClass.enclosingClass?.simpleName,
            object {}.javaClass.enclosingMethod?.name
        )
        // Timing is closed before the service is built, so the measured span covers only the
        // monitoring calls themselves.
        DSMCore.getInstance().getMonitoringAgent()?.postProcess(performanceId)

        return eSignService.createApiService(serviceClass)
    }

    @Throws(DSMCoreException::class)
    fun <T> invoke(listener: DSESignApiListener, callInstance: () -> Call<T>) {
        val performanceId = DSMCore.getInstance().getMonitoringAgent()?.preProcess(
            object {}.javaClass.enclosingClass?.simpleName,
            object {}.javaClass.enclosingMethod?.name
        )

        // Because the call is subscribed on Schedulers.io(), this returns right after subscribing,
        // and postProcess records only the dispatch, not the network round trip.
        eSignService.invoke(listener, callInstance)

        DSMCore.getInstance().getMonitoringAgent()?.postProcess(performanceId)
    }

    @Throws(DSMCoreException::class)
    fun <Void> invokeApiWithNoBodyInResponse(listener: DSESignApiListener, callInstance: () -> Call<Void>) {
        val performanceId = DSMCore.getInstance().getMonitoringAgent()?.preProcess(
            object {}.javaClass.enclosingClass?.simpleName,
            object {}.javaClass.enclosingMethod?.name
        )

        // Unlike invoke, no schedulers are applied to this chain, so the listener is called on
        // whatever thread the Completable signals on.
        eSignService.invokeApiWithNoBodyInResponse(listener, callInstance)

        DSMCore.getInstance().getMonitoringAgent()?.postProcess(performanceId)
    }

    internal inner class DSMESignService : DSMSwaggerClientService() {

        @Suppress("UNCHECKED_CAST")
        fun <T> createApiService(serviceClass: Class<T>): T {
            var service: Any? = null
            try {
                service = createSwaggerApiClient().createService(serviceClass)
            } catch (e: ClassNotFoundException) {
                // a class that can't be loaded is reported to the caller, not handed back as null
                throw DSMCoreException(message = e.message)
            }
            // T is erased, so this cast isn't checked.
            return service as T
        }

        fun <T> invoke(listener: DSESignApiListener, callInstance: () -> Call<T>) {
            // Each request gets a fresh random UUID as its id next to TAG. The call runs on the io
            // scheduler and the listener is called on the Android main thread.
            wrapSingle(TAG, UUID.randomUUID().toString()) {
                callInstance.invoke()
                    .executeWithAuthentication()
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<Any?> {
                    override fun onSubscribe(d: Disposable) {
                        // Keeping the Disposable in the outer delegate's handler lets the
                        // delegate, not this inner service, own the lifetime of pending calls.
                        this@DSESignApiDelegate.addDisposableToCompositeDisposable(d)
                    }

                    override fun onSuccess(response: Any?) {
                        listener.onSuccess(response)
                    }

                    override fun onError(e: Throwable) {
                        // Only the message is kept, so the original exception type and stack trace
                        // don't reach the listener.
                        listener.onError(DSRestException(e.message))
                    }
                })
        }

        fun <Void> invokeApiWithNoBodyInResponse(
            listener: DSESignApiListener,
            callInstance: () -> Call<Void>
        ) {
            wrapCompletable(TAG, UUID.randomUUID().toString()) {
                callInstance.invoke().executeWithAuthentication()
            }.subscribe(
                object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {
                        this@DSESignApiDelegate.addDisposableToCompositeDisposable(d)
                    }

                    override fun onComplete() {
                        // Completion is reported through the same onSuccess callback with a null
                        // result, because there is no response body to pass.
                        listener.onSuccess(null)
                    }

                    override fun onError(e: Throwable) {
                        listener.onError(DSRestException(e.message))
                    }
                }
            )
        }

        /**
         * AuthUtils returns the header as a name and value pair.
         */
        override fun getSwaggerClientAuthenticationHeader(): Pair<String, String> =
            AuthUtils.getAuthenticationHeader()

        override fun isAccessTokenOrApiPasswordValid(): Single<Boolean> =
            AuthUtils.isAccessTokenOrPasswordValid()
    }
}
