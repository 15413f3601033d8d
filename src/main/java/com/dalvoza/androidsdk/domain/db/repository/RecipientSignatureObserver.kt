/*
 * Bridges a CompletableObserver to the CompletableEmitter it was given, registering its Disposable
 * with the repository on subscribe and removing it before passing either completion or error on.
 */
package com.dalvoza.androidsdk.domain.db.repository

import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableObserver
import io.reactivex.disposables.Disposable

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
        // The cause's message is appended after the fixed text; a null message prints as "null",
        // and the original throwable is not attached.
        emitter.onError(DSEnvelopeException("33", "Error while setting the recipient image ${exception.message}"))
    }
}
