package com.dalvoza.androidsdk.ui.livedata

/** The state of an operation, with its result or its error. */
class LiveDataWrapper<T, E>(val status: ResourceStatus, val data: T? = null, val exception: E? = null)
