package com.dalvoza.androidsdk.core.disposables

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Keeps the subscriptions of its owner in one [CompositeDisposable].
 */
class CompositeDisposableHandler : IDisposableHandler {

    private val compositeDisposable = CompositeDisposable()

    override fun addDisposableToCompositeDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /**
     * Owners remove a subscription once it has ended, often from its own callback: it is taken out
     * without being disposed, since disposing it there could interrupt the thread still running that
     * callback (a later file or preferences write on it then fails).
     */
    override fun removeDisposableFromCompositeDisposable(disposable: Disposable): Boolean =
        compositeDisposable.delete(disposable)

    override fun clearAllDisposables() {
        compositeDisposable.clear()
    }
}
