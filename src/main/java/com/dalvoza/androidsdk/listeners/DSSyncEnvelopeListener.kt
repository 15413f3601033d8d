package com.dalvoza.androidsdk.listeners

import com.dalvoza.androidsdk.exceptions.DSSyncException

/** Outcome of sending an envelope signed offline to the server. */
interface DSSyncEnvelopeListener {
    fun onSuccess(serverEnvelopeId: String)
    fun onError(exception: DSSyncException)
}
