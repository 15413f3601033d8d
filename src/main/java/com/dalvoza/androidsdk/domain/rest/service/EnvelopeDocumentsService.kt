/*
 * Downloads envelope documents as raw bodies. The combined variant reuses the single-document call
 * with documentId "combined", so both share one endpoint.
 */
package com.dalvoza.androidsdk.domain.rest.service

import io.reactivex.Single
import okhttp3.ResponseBody

internal class EnvelopeDocumentsService : ESignRetrofitService() {

    fun getEnvelopeDocument(accountId: String, envelopeId: String, documentId: String): Single<ResponseBody> =
        wrapSingle(TAG, traceToken()) { api().getEnvelopeDocument(accountId, envelopeId, documentId) }

    fun getEnvelopeCombinedDocument(accountId: String, envelopeId: String): Single<ResponseBody> =
        getEnvelopeDocument(accountId, envelopeId, "combined")

    companion object {
        private const val TAG = "EnvelopeDocumentsService"
    }
}
