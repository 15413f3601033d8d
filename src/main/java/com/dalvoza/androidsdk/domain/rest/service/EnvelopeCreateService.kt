package com.dalvoza.androidsdk.domain.rest.service

import com.dalvoza.androidsdk.domain.dto.EnvelopeDto
import com.dalvoza.androidsdk.domain.rest.model.TemplateEnvelopeRequest
import com.dalvoza.androidsdk.domain.util.EnvelopeUtils
import com.dalvoza.androidsdk.dsmodels.DSEnvelope
import io.reactivex.Single
import okhttp3.ResponseBody

/** Creates envelopes on the server, from a template or from an envelope made on the device. */
internal class EnvelopeCreateService : ESignRetrofitService() {

    fun createEnvelopeFromTemplate(accountId: String, templateId: String, envelope: DSEnvelope): Single<ResponseBody> {
        val request = TemplateEnvelopeRequest(
            templateId, "sent", envelope.emailSubject, envelope.emailBlurb,
            envelope.recipients?.map { EnvelopeDto().buildTemplateRole(it) } ?: emptyList()
        )
        return wrapSingle(TAG, traceToken()) { api().createEnvelope(accountId, request) }
    }

    fun createEnvelopeFromLocalEnvelope(accountId: String, readTimeOut: Int, envelope: DSEnvelope): Single<ResponseBody> {
        val request = EnvelopeUtils.convertEnvelopeToEnvelopeRequest(envelope).apply { status = "sent" }
        return wrapSingle(TAG, traceToken()) {
            getDSCustomRetrofit(readTimeOut.toLong()).create(com.dalvoza.androidsdk.domain.rest.api.ESignApi::class.java)
                .createEnvelope(accountId, request)
        }
    }

    companion object {
        private const val TAG = "EnvelopeCreateService"
    }
}
