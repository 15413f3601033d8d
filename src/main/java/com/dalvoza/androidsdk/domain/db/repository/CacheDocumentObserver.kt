/*
 * Receives a downloaded envelope document body, wraps it in a Document record, hands it to the
 * repository for caching, and then emits the document id through a Single emitter. The
 * subscription handle is registered with the repository's disposable set in onSubscribe and
 * removed again when the request ends. onSubscribe must therefore run before onSuccess or onError
 * for that removal to find the handle. A failed download is logged and reported to the emitter as
 * an envelope exception with code 700, with the cause's message appended.
 */
package com.dalvoza.androidsdk.domain.db.repository

import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.domain.models.AuthUser
import com.dalvoza.androidsdk.domain.models.Document
import com.dalvoza.androidsdk.domain.models.Envelope
import com.dalvoza.androidsdk.dsmodels.DSDocument
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

class CacheDocumentObserver(private val emitter: SingleEmitter<String>,
                            private val envelope: Envelope,
                            private val authUser: AuthUser,
                            private val dsDocument: DSDocument,
                            private val repository: EnvelopeRepository)
    : SingleObserver<ResponseBody>
{
    /**
     * Holds the handle from onSubscribe. While it is still null, the removal steps in onError and
     * onSuccess are skipped.
     */
    var envelopeDocumentDisposable:Disposable? = null

    override fun onSubscribe(disposable: Disposable) {
        envelopeDocumentDisposable = disposable
        repository.addDisposableToCompositeDisposable(disposable)
    }

    override fun onError(exception: Throwable) {
        envelopeDocumentDisposable?.let {
            repository.removeDisposableFromCompositeDisposable(it)
        }
        DSMLog.e(EnvelopeRepository.TAG, exception)
        // The message is the fixed text followed by the cause's message. When the cause has no
        // message, the text reads "null".
        emitter.onError(DSEnvelopeException("700", "Error in downloading envelope document"
                + " ${exception.message}"))
    }

    /**
     * The Document keeps the raw stream together with the declared content length and the media
     * subtype (for example "pdf" for application/pdf). A missing page count or order falls back to
     * 0.
     */
    override fun onSuccess(documentData: ResponseBody) {

        val inputStream = documentData.byteStream()
        if (inputStream == null) {
            DSMLog.e(EnvelopeRepository.TAG,TemplateRepository.ERROR_DOCUMENT_NO_DATA)
            emitter.onError(DSEnvelopeException("700", TemplateRepository.ERROR_DOCUMENT_NO_DATA))
        }
        // Cache the Document in Database
        val document = Document(
            envelope.envelopeId,
            authUser.user.accountId,
            dsDocument.documentId,
            dsDocument.name,
            dsDocument.pages ?: 0,
            dsDocument.order ?: 0,
            inputStream, documentData.contentLength(),
            documentData.contentType()?.subtype(), null)

        repository.cacheEnvelopeDocument(envelope.envelopeId, document)
        // Unsubscribe to the disposable
        envelopeDocumentDisposable?.let {
            // The handle is released only after the cache call returns, so it stays tracked if
            // caching throws.
            repository.removeDisposableFromCompositeDisposable(it)
        }
        emitter.onSuccess(dsDocument.documentId) // pass the document id
    }
}
