/*
 * Adapts one database read to GetConsumerDisclosureListener: on subscribe the Disposable is kept
 * and registered with the repository, and on either terminal event it is removed again before the
 * listener is called, so only running reads stay registered.
 */
package com.dalvoza.androidsdk.domain.db.repository

import com.dalvoza.androidsdk.domain.db.models.DbConsumerDisclosure
import com.dalvoza.androidsdk.domain.listeners.GetConsumerDisclosureListener
import com.dalvoza.androidsdk.exceptions.DSConsumerDisclosureException
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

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
        // Rows after the first are ignored; an empty list becomes an error rather than a null
        // success.
        val disclosure = result.firstOrNull()
        if (disclosure == null) {
            listener.onError(DSConsumerDisclosureException("No consumer disclosure is stored"))
        } else {
            listener.onSuccess(disclosure)
        }
    }

    override fun onError(exception: Throwable) {
        disposable?.let { repository.removeDisposableFromCompositeDisposable(it) }
        // Only exception.message is passed on, not the throwable itself.
        listener.onError(DSConsumerDisclosureException(exception.message))
    }
}
