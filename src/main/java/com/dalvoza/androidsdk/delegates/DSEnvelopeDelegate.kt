package com.dalvoza.androidsdk.delegates

import android.content.Context
import com.dalvoza.androidsdk.core.exceptions.DSMException
import com.dalvoza.androidsdk.domain.db.repository.EnvelopeRepository
import com.dalvoza.androidsdk.domain.listeners.OnlineSigningListener
import com.dalvoza.androidsdk.dsmodels.DSEnvelope
import com.dalvoza.androidsdk.exceptions.DSSigningException
import com.dalvoza.androidsdk.exceptions.DSSyncException
import com.dalvoza.androidsdk.listeners.DSOnlineSigningListener
import com.dalvoza.androidsdk.listeners.DSSyncEnvelopeListener
import com.dalvoza.androidsdk.util.SyncStatus
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Delegate for the envelopes of the signed-in user. */
class DSEnvelopeDelegate : DSBaseDelegate() {

    /**
     * Creates [envelope] on the server, from [templateId] when one is given (the envelope then
     * fills the template's roles), and signs it online; [listener] gets the session's events.
     */
    fun createEnvelopeAndSignOnline(context: Context, envelope: DSEnvelope, templateId: String?, listener: DSOnlineSigningListener) {
        val repository = EnvelopeRepository()
        val created = if (templateId != null) repository.createEnvelopeFromTemplateSingle(templateId, envelope)
            else repository.createEnvelopeFromLocalEnvelopeSingle(envelope)
        val signing: OnlineSigningListener =
            if (templateId != null) CreateEnvelopeFromTemplateOnlineSigningListener() else CreateEnvelopeOnlineSigningListener()
        created.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ signing.handleSignOnline(context, it.envelopeId!!, listener) }, { listener.onError(null, DSSigningException(it.message)) })
    }

    /**
     * Sends the envelope [envelopeId], signed offline and waiting for sync, to the server: it is
     * then kept under the server's id, which [listener] gets. A refused envelope is kept as failed.
     */
    fun syncEnvelope(envelopeId: String, listener: DSSyncEnvelopeListener) {
        val repository = EnvelopeRepository()
        repository.getCachedEnvelopeSingle(envelopeId, false, true)
            .flatMap { envelope ->
                repository.syncEnvelopeSingle(envelope!!)
                    .flatMap {
                        // The sync cleared the envelope's id; the local copy is replaced by the server's id.
                        envelope.envelopeId = envelopeId
                        envelope.hasServerAssignedId = true
                        envelope.syncStatus = SyncStatus.DEFAULT
                        repository.replaceDSEnvelopeSingle(envelope, it.envelopeId!!)
                    }
                    .onErrorResumeNext { error: Throwable ->
                        envelope.envelopeId = envelopeId
                        envelope.syncStatus = SyncStatus.FAILED
                        repository.updateDSEnvelopeSingle(envelope).flatMap { Single.error<String>(error) }
                    }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener.onSuccess(it) }, { listener.onError(DSSyncException((it as? DSMException)?.errorCode, it.message)) })
    }
}
