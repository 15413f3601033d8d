package com.dalvoza.androidsdk.domain.db.repository

import com.dalvoza.androidsdk.core.disposables.IDisposableHandler
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.domain.db.models.DbConsumerDisclosure
import com.dalvoza.androidsdk.domain.listeners.GetConsumerDisclosureListener
import com.dalvoza.androidsdk.exceptions.DSConsumerDisclosureException
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import com.dalvoza.esign.model.Envelope
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableObserver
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

class FetchEnvelopeObserver(emitter: SingleEmitter<Envelope>, repository: EnvelopeRepository) :
    RepositorySingleObserver<Envelope>(emitter, repository, "30", "Error while fetching the envelope")

class GetEnvelopeLiteObserver(emitter: SingleEmitter<Envelope>, repository: EnvelopeRepository) :
    RepositorySingleObserver<Envelope>(emitter, repository, "32", "Error while getting the envelope status")

class DownloadEnvelopeCombinedDocumentObserver(emitter: SingleEmitter<String>, repository: EnvelopeRepository) :
    RepositorySingleObserver<String>(emitter, repository, "31", "Error while downloading envelope combined document")

/** Completes [emitter] when the signature or initials image is set; failures carry code 33. */
class RecipientSignatureObserver(
    private val emitter: CompletableEmitter,
    private val repository: EnvelopeRepository
) : CompletableObserver {
    private var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        disposable = d
        repository.addDisposableToCompositeDisposable(d)
    }

    override fun onComplete() {
        disposable?.let { repository.removeDisposableFromCompositeDisposable(it) }
        emitter.onComplete()
    }

    override fun onError(exception: Throwable) {
        disposable?.let { repository.removeDisposableFromCompositeDisposable(it) }
        emitter.onError(DSEnvelopeException("33", "Error while setting the recipient image ${exception.message}"))
    }
}

/** Hands the first stored consumer disclosure to [listener]. */
class GetConsumerDisclosureDbObserver(
    private val listener: GetConsumerDisclosureListener,
    private val repository: ConsumerDisclosureRepository
) : SingleObserver<List<DbConsumerDisclosure>> {
    private var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        disposable = d
        repository.addDisposableToCompositeDisposable(d)
    }

    override fun onSuccess(result: List<DbConsumerDisclosure>) {
        disposable?.let { repository.removeDisposableFromCompositeDisposable(it) }
        val disclosure = result.firstOrNull()
        if (disclosure == null) {
            listener.onError(DSConsumerDisclosureException("No consumer disclosure is stored"))
        } else {
            listener.onSuccess(disclosure)
        }
    }

    override fun onError(exception: Throwable) {
        disposable?.let { repository.removeDisposableFromCompositeDisposable(it) }
        listener.onError(DSConsumerDisclosureException(exception.message))
    }
}
