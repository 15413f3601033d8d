/*
 * The template path sends JSON through ESignApi.createEnvelope. The local path sends a multipart
 * request through EnvelopeSyncApi on a client with a read timeout the caller chooses. Both set
 * status "sent" and return the raw response body.
 */
package com.dalvoza.androidsdk.domain.rest.service

import com.dalvoza.androidsdk.domain.dto.EnvelopeDto
import com.dalvoza.androidsdk.domain.rest.api.EnvelopeSyncApi
import com.dalvoza.androidsdk.domain.rest.model.TemplateEnvelopeRequest
import com.dalvoza.androidsdk.domain.util.EnvelopeUtils
import com.dalvoza.androidsdk.dsmodels.DSEnvelope
import io.reactivex.Single
import java.io.File
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

/** Creates envelopes on the server, from a template or from an envelope made on the device. */
internal class EnvelopeCreateService : ESignRetrofitService() {

    fun createEnvelopeFromTemplate(accountId: String, templateId: String, envelope: DSEnvelope): Single<ResponseBody> {
        // EnvelopeDto turns each recipient into a template role, and null recipients give an empty
        // role list.
        val request = TemplateEnvelopeRequest(
            templateId, "sent", envelope.emailSubject, envelope.emailBlurb,
            envelope.recipients?.map { EnvelopeDto().buildTemplateRole(it) } ?: emptyList()
        )
        return wrapSingle(TAG, traceToken()) { api().createEnvelope(accountId, request) }
    }

    fun createEnvelopeFromLocalEnvelope(accountId: String, readTimeOut: Int, envelope: DSEnvelope): Single<ResponseBody> {
        // Status is set to "sent" after conversion, whatever the local envelope held.
        val request = EnvelopeUtils.convertEnvelopeToEnvelopeRequest(envelope).apply { status = "sent" }
        val json = RequestBody.create(MediaType.parse("application/json"), gson.toJson(request))
        // The documents go with their files, as the envelope's sync sends them.
        val documents = envelope.documents?.map {
            // Each document's file is read fully into memory from its uri path, here in the method
            // body, so a read failure throws before any Single is returned. The filename gets
            // ".pdf" appended: a document named Contract is sent as Contract.pdf.
            MultipartBody.Part.create(
                Headers.of("Content-Disposition", "file; filename=\"${it.name}.pdf\"; documentId=\"${it.documentId}\""),
                RequestBody.create(MediaType.parse("application/pdf"), File(it.uri).readBytes())
            )
        } ?: emptyList()
        return wrapSingle(TAG, traceToken()) {
            getDSCustomRetrofit(readTimeOut.toLong()).create(EnvelopeSyncApi::class.java)
                .createEnvelopeWithSignInitialImage(emptyMap(), accountId, json, documents, emptyList())
        }
    }

    companion object {
        private const val TAG = "EnvelopeCreateService"
    }
}
