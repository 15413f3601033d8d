/*
 * Fetches one template of an account from the e-sign API as an RxJava Single, handing the call,
 * the class tag and a trace token to wrapSingle.
 */
package com.dalvoza.androidsdk.domain.rest.service

import com.dalvoza.androidsdk.domain.rest.model.EnvelopeTemplate
import io.reactivex.Single

internal class TemplateService : ESignRetrofitService() {

    fun getTemplate(accountId: String, templateId: String): Single<EnvelopeTemplate> =
        wrapSingle(TAG, traceToken()) { api().getTemplate(accountId, templateId) }

    companion object {
        private const val TAG = "TemplateService"
    }
}
