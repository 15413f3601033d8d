/*
 * Reports the cached envelope's id on completion, or a DSEnvelopeException.
 */
package com.dalvoza.androidsdk.domain.listeners

import com.dalvoza.androidsdk.exceptions.DSEnvelopeException

interface CacheEnvelopeFromTemplateListener {
    fun onComplete(envelopeId: String)
    fun onError(exception: DSEnvelopeException)
}
