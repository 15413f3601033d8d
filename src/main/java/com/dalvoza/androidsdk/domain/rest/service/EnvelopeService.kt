/*
 * Three reads of an envelope and its recipients. Each is wrapped by wrapSingle with a fresh trace
 * token per call.
 */
package com.dalvoza.androidsdk.domain.rest.service

import com.dalvoza.androidsdk.domain.models.EnvelopeFilter
import com.dalvoza.esign.model.ConsumerDisclosure
import com.dalvoza.esign.model.Envelope
import com.dalvoza.esign.model.UserSignature
import io.reactivex.Single

internal class EnvelopeService : ESignRetrofitService() {

    /**
     * A null filter sends no include. A filter with only isRecipients set gives "recipients", and
     * one with no flags set gives an empty string.
     */
    fun getEnvelope(accountId: String, envelopeId: String, filter: EnvelopeFilter?): Single<Envelope> =
        wrapSingle(TAG, traceToken()) { api().getEnvelope(accountId, envelopeId, filter?.toInclude()) }

    fun getRecipientSignature(accountId: String, envelopeId: String, recipientId: String): Single<UserSignature> =
        wrapSingle(TAG, traceToken()) { api().getRecipientSignature(accountId, envelopeId, recipientId) }

    fun getRecipientConsumerDisclosure(accountId: String, envelopeId: String, recipientId: String): Single<ConsumerDisclosure> =
        wrapSingle(TAG, traceToken()) { api().getRecipientConsumerDisclosure(accountId, envelopeId, recipientId) }

    companion object {
        private const val TAG = "EnvelopeService"
    }
}
