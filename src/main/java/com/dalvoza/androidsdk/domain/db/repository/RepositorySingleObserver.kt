package com.dalvoza.androidsdk.domain.db.repository

import com.dalvoza.androidsdk.core.disposables.IDisposableHandler
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

/**
 * Passes a REST result on to an emitter. The subscription is kept by the repository while it
 * runs; a failure reaches the emitter as a DSEnvelopeException with [errorCode].
 */
abstract class RepositorySingleObserver<T : Any>(
    private val emitter: SingleEmitter<T>,
    private val repository: IDisposableHandler,
    private val errorCode: String,
    private val errorMessage: String
) : SingleObserver<T> {
    private var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        disposable = d
        repository.addDisposableToCompositeDisposable(d)
    }

    override fun onSuccess(result: T) {
        disposable?.let { repository.removeDisposableFromCompositeDisposable(it) }
        emitter.onSuccess(result)
    }

    override fun onError(exception: Throwable) {
        disposable?.let { repository.removeDisposableFromCompositeDisposable(it) }
        DSMLog.e(EnvelopeRepository.TAG, exception)
        emitter.onError(DSEnvelopeException(errorCode, "$errorMessage ${exception.message}"))
    }
}
