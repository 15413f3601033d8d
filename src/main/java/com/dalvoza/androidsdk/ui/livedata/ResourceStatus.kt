package com.dalvoza.androidsdk.ui.livedata

/** State of an operation a screen observes. */
enum class ResourceStatus { LOADING, SUCCESS, ERROR }
