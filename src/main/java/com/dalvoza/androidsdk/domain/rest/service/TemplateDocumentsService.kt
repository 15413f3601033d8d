/*
 * Fetches one template document as a raw response body, wrapped by wrapSingle with a new trace
 * token per call.
 */
package com.dalvoza.androidsdk.domain.rest.service

import io.reactivex.Single
import okhttp3.ResponseBody

internal class TemplateDocumentsService : ESignRetrofitService() {

    fun getTemplateDocument(accountId: String, templateId: String, documentId: String): Single<ResponseBody> =
        wrapSingle(TAG, traceToken()) { api().getTemplateDocument(accountId, templateId, documentId) }

    companion object {
        private const val TAG = "TemplateDocumentsService"
    }
}
