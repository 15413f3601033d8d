package com.dalvoza.androidsdk.listeners

import com.dalvoza.androidsdk.exceptions.DSTemplateException

/** Outcome of using a cached template offline. */
interface DSOfflineUseTemplateListener {
    fun onComplete(envelopeId: String)
    fun onError(exception: DSTemplateException)
}
