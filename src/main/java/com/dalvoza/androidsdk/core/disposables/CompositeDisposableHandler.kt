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

    override fun removeDisposableFromCompositeDisposable(disposable: Disposable): Boolean =
        compositeDisposable.remove(disposable)

    override fun clearAllDisposables() {
        compositeDisposable.clear()
    }
}
