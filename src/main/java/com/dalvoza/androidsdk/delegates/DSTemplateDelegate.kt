/*
 * Builds offline envelopes from cached templates, refreshes cached templates against the server,
 * and opens offline signing. useTemplateOffline reads the cached template on the io scheduler and
 * turns it into an envelope through EnvelopeRepository. It then hands the result or error, on the
 * main thread, to a helper object built with this delegate. updateCachedTemplate does the same
 * with the server's template definition. startOfflineSigning reports to the two listener fields,
 * so useTemplateOffline stores its listener before any work starts.
 */
package com.dalvoza.androidsdk.delegates

import android.content.Context
import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.util.DSMDateUtils
import com.dalvoza.androidsdk.domain.db.repository.EnvelopeRepository
import com.dalvoza.androidsdk.domain.db.repository.TemplateRepository
import com.dalvoza.androidsdk.domain.dto.TemplateDefinitionDto
import com.dalvoza.androidsdk.domain.rest.service.TemplateService
import com.dalvoza.androidsdk.domain.util.AuthUtils
import com.dalvoza.androidsdk.dsmodels.DSDocumentInsertAtPosition
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeDefaults
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import com.dalvoza.androidsdk.exceptions.DSException
import com.dalvoza.androidsdk.exceptions.DSTemplateException
import com.dalvoza.androidsdk.listeners.DSOfflineUseTemplateListener
import com.dalvoza.androidsdk.listeners.DSUpdateCachedTemplateListener
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URI

/**
 * Delegate for templates cached on the device and envelopes made offline from them.
 */
class DSTemplateDelegate : DSBaseDelegate() {

    /**
     * Set by each useTemplateOffline call, replacing the one before; nothing here clears it.
     */
    var offlineUseTemplateListener: DSOfflineUseTemplateListener? = null
    /**
     * Not set in this class; when set, startOfflineSigning gives it the same id or error as
     * offlineUseTemplateListener.
     */
    var offlineUseTemplateWithPhotoListener: DSOfflineUseTemplateListener? = null

    /**
     * Makes an envelope for offline signing from the cached template [templateId], filled from
     * [envelopeDefaults] when given, with the PDF [pdfToAddUri] added at [insertPdfAtPosition];
     * [listener] gets the envelope's id once offline signing starts.
     */
    fun useTemplateOffline(
        context: Context,
        templateId: String,
        envelopeDefaults: DSEnvelopeDefaults?,
        pdfToAddUri: URI?,
        insertPdfAtPosition: DSDocumentInsertAtPosition?,
        listener: DSOfflineUseTemplateListener
    ) {
        offlineUseTemplateListener = listener
        val repository = EnvelopeRepository()
        // The !! throws at once, before any subscription, if the repository hands back no Single;
        // subscribeOn moves the read and the flatMap below onto the io scheduler.
        val template = TemplateRepository().getCachedTemplateSingle(templateId)!!.subscribeOn(Schedulers.io())
        // With no defaults, getCacheTemplateSingle builds the envelope from the template alone;
        // otherwise getCacheEnvelopeSingle also takes the defaults, and each branch has its own
        // helper class for the result.
        if (envelopeDefaults == null) {
            val cached = OfflineCompleteFromTemplateListener(context, templateId, pdfToAddUri, insertPdfAtPosition, this)
            // On failure a DSException keeps its errorCode; any other throwable gives a null code
            // with its message.
            template.flatMap { repository.getCacheTemplateSingle(it, pdfToAddUri, insertPdfAtPosition) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ cached.onComplete(it) }, { cached.onError(DSEnvelopeException((it as? DSException)?.errorCode, it.message)) })
        } else {
            val cached = OfflineCompleteWithDefaultsListener(context, templateId, pdfToAddUri, insertPdfAtPosition, this)
            template.flatMap { repository.getCacheEnvelopeSingle(it, envelopeDefaults, pdfToAddUri, insertPdfAtPosition) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ cached.onComplete(it) }, { cached.onError(DSEnvelopeException((it as? DSException)?.errorCode, it.message)) })
        }
    }

    /**
     * Updates the cached copy of [templateId] by the last modified date of the server's copy (see
     * [getCachedTemplateAndUpdate]).
     */
    fun updateCachedTemplate(templateId: String, listener: DSUpdateCachedTemplateListener) {
        // The anonymous objects' enclosing class and method are DSTemplateDelegate and
        // updateCachedTemplate; with no monitoring agent, performanceId is null.
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
            object {}.javaClass.enclosingClass?.simpleName,
            object {}.javaClass.enclosingMethod?.name
        )
        val fetched = UpdateCachedTemplateListener(listener, performanceId, this, templateId)
        // Single.defer runs the sign-in lookup and the request at subscription, on the io
        // scheduler, so a failure there reaches onError instead of throwing on the caller; the
        // error keeps only its message.
        Single.defer { TemplateService().getTemplate(AuthUtils.getAuthUser().user.accountId, templateId) }
            .map { TemplateDefinitionDto().getDSTemplateDefinitionFromApi(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ fetched.onComplete(it) }, { fetched.onError(DSTemplateException(it.message)) })
    }

    /** Opens offline signing of [envelopeId], made from [templateId]. */
    fun startOfflineSigning(
        context: Context,
        templateId: String,
        envelopeId: String,
        hasPdf: Boolean,
        insertPdfAtPosition: DSDocumentInsertAtPosition?
    ) {
        // The try also covers the listener calls, so an exception from an onComplete sends onError
        // to both listeners as well.
        try {
            // A new OfflineSigningDelegate is made on each call and given the current time in
            // milliseconds.
            OfflineSigningDelegate().launchOfflineSigningFromSigningDelegate(context, envelopeId, System.currentTimeMillis())
            offlineUseTemplateListener?.onComplete(envelopeId)
            offlineUseTemplateWithPhotoListener?.onComplete(envelopeId)
        } catch (e: Exception) {
            // Every failure gets the fixed code "24"; only the cause's message is kept.
            val exception = DSEnvelopeException("24", e.message)
            // Telemetry is recorded before the listeners hear of the error; the position is null
            // when none was given.
            sendErrorEvent(hasPdf, insertPdfAtPosition?.toString(), exception)
            // Listeners get "code : message", e.g. "24 : null" when the cause had no message.
            offlineUseTemplateListener?.onError(DSTemplateException("${exception.errorCode} : ${exception.message}"))
            offlineUseTemplateWithPhotoListener?.onError(DSTemplateException("${exception.errorCode} : ${exception.message}"))
        }
    }

    /** Records a failed offline use of a template. */
    fun sendErrorEvent(hasPdf: Boolean, insertPosition: String?, exception: DSEnvelopeException) {
        DSMCore.getInstance().telemetryDelegate.cacheTelemetryEvent(
            "offline_template", "use_template_error",
            mapOf("has_pdf" to hasPdf.toString(), "insert_position" to insertPosition,
                "error_reason" to "${exception.errorCode} : ${exception.message}")
        )
    }

    /**
     * Checks the cached copy of [templateId] against the server's [lastModified]: a cached copy of
     * that date or later is reported as it is; an older one is cached again from the server, with
     * that date, and the fresh copy is reported.
     */
    fun getCachedTemplateAndUpdate(templateId: String, lastModified: String, listener: DSUpdateCachedTemplateListener) {
        val repository = TemplateRepository()
        // If no Single comes back, the safe calls skip the whole chain and the listener is never
        // called.
        repository.getCachedTemplateSingle(templateId)
            ?.flatMap { cached ->
                val cachedDate = DSMDateUtils.getDate(cached.lastModified)
                // A server date that doesn't parse leaves the cached copy as it is.
                val serverDate = DSMDateUtils.getDate(lastModified) ?: return@flatMap Single.just(cached)
                // The cached copy is kept when the server date is not later, e.g. equal dates; it
                // is re-cached when the cached date doesn't parse or is older.
                if (cachedDate != null && !serverDate.after(cachedDate)) return@flatMap Single.just(cached)
                // The date is set on the cached object itself, which is then removed, cached again
                // and read back; the listener gets the read-back copy.
                cached.lastModified = lastModified
                repository.removeCachedTemplateSingle(cached)!!
                    .flatMap { TemplateRepository().cacheTemplate(cached) }
                    .flatMap { TemplateRepository().getCachedTemplateSingle(templateId)!! }
            }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ listener.onComplete(it) }, { listener.onError(DSTemplateException(it.message)) })
            ?.let { repository.addDisposableToCompositeDisposable(it) }
    }
}
