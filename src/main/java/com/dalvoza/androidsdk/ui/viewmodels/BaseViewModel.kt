package com.dalvoza.androidsdk.ui.viewmodels

import androidx.lifecycle.ViewModel
import com.dalvoza.androidsdk.core.disposables.CompositeDisposableHandler
import com.dalvoza.androidsdk.core.disposables.IDisposableHandler
import com.dalvoza.androidsdk.ui.livedata.LiveDataWrapper
import com.dalvoza.androidsdk.ui.livedata.ResourceStatus

/**
 * Base of the view models whose one operation yields a [T] or fails with an [E]; its
 * subscriptions end when the view model is cleared.
 */
abstract class BaseViewModel<T, E> : ViewModel(), IDisposableHandler by CompositeDisposableHandler() {

    abstract fun setLiveDataWrapperValue(liveDataWrapper: LiveDataWrapper<T, E>)

    fun setLiveDataWrapperLoading() = setLiveDataWrapperValue(LiveDataWrapper(ResourceStatus.LOADING))

    fun setLiveDataWrapperSuccessValue(value: T?) = setLiveDataWrapperValue(LiveDataWrapper(ResourceStatus.SUCCESS, value))

    fun setLiveDataWrapperException(exception: E) = setLiveDataWrapperValue(LiveDataWrapper(ResourceStatus.ERROR, exception = exception))

    override fun onCleared() {
        clearAllDisposables()
        super.onCleared()
    }
}
