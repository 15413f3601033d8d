package com.dalvoza.androidsdk.listeners

import com.dalvoza.androidsdk.exceptions.DSSigningException

/** Outcome of an offline signing session. */
interface DSOfflineSigningListener {
    fun onSuccess(envelopeId: String)
    fun onError(exception: DSSigningException)
}
