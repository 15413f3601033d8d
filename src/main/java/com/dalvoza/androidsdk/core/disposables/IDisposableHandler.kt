/*
 * Lets an owner track its Rx subscriptions, remove finished ones and clear them all.
 */
package com.dalvoza.androidsdk.core.disposables

import io.reactivex.disposables.Disposable

interface IDisposableHandler {

    fun addDisposableToCompositeDisposable(disposable: Disposable)

    fun removeDisposableFromCompositeDisposable(disposable: Disposable): Boolean

    fun clearAllDisposables()
}
