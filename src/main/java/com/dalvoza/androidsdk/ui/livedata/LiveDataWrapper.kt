package com.dalvoza.androidsdk.ui.livedata

/** State of an operation a screen observes. */
enum class ResourceStatus { LOADING, SUCCESS, ERROR }

/** The state of an operation, with its result or its error. */
class LiveDataWrapper<T, E>(val status: ResourceStatus, val data: T? = null, val exception: E? = null)
