/*
 * Callbacks across a signing session: start, success, error and cancel for the envelope, plus
 * results for each recipient. The error callback may lack an envelope id, and the cancel callback
 * may lack a recipient id.
 */
package com.dalvoza.androidsdk.listeners

import com.dalvoza.androidsdk.exceptions.DSSigningException

/** Events of a signing session. */
interface DSOnlineSigningListener {
    fun onStart(envelopeId: String)
    fun onSuccess(envelopeId: String)
    fun onError(envelopeId: String?, exception: DSSigningException)
    fun onCancel(envelopeId: String, recipientId: String?)
    fun onRecipientSigningSuccess(envelopeId: String, recipientId: String)
    fun onRecipientSigningError(envelopeId: String, recipientId: String, exception: DSSigningException)
}
