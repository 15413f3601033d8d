/*
 * Holds one envelope as mutable state: server metadata, local download and sync state, recipients,
 * documents and custom fields. copyEnvelope gives a shallow copy in which only the recipient and
 * document lists are new. The nested Builder checks what the caller set and returns an envelope
 * with an empty id and CREATED status.
 */
package com.dalvoza.androidsdk.dsmodels

import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import com.dalvoza.androidsdk.util.DownloadStatus
import com.dalvoza.androidsdk.util.EnvelopeStatus
import com.dalvoza.androidsdk.util.SyncStatus
import java.util.Date

/**
 * An envelope: its recipients, documents and custom fields, and its local cache and sync state.
 */
class DSEnvelope(var envelopeId: String) {
    /**
     * Starts as CREATED; the builder never changes it.
     */
    var status: EnvelopeStatus = EnvelopeStatus.CREATED
    var createdDateTime: Date? = null
    var sentDateTime: Date? = null
    var documentsUri: String? = null
    var documentsCombinedUri: String? = null
    var downloadStatus: DownloadStatus? = null
    var syncStatus: SyncStatus? = null
    var syncRetryCount: Int? = null
    var transactionId: String? = null
    var hasServerAssignedId: Boolean? = null
    var senderUserId: String? = null
    var senderName: String? = null
    var senderEmail: String? = null
    var brandId: String? = null
    var envelopeIdStamping: Boolean? = null
    var envelopeName: String? = null
    var emailBlurb: String? = null
    var emailSubject: String? = null
    /**
     * The builder stores the caller's list as given, without copying it.
     */
    var recipients: List<DSEnvelopeRecipient>? = null
    var documents: List<DSDocument>? = null
    var customFields: DSCustomFields? = null

    companion object {
        /** A copy of [envelope] whose lists are new lists of the same items. */
        fun copyEnvelope(envelope: DSEnvelope): DSEnvelope = DSEnvelope(envelope.envelopeId).also {
            it.status = envelope.status
            it.createdDateTime = envelope.createdDateTime
            it.sentDateTime = envelope.sentDateTime
            it.documentsUri = envelope.documentsUri
            it.documentsCombinedUri = envelope.documentsCombinedUri
            it.downloadStatus = envelope.downloadStatus
            it.syncStatus = envelope.syncStatus
            it.syncRetryCount = envelope.syncRetryCount
            it.transactionId = envelope.transactionId
            it.hasServerAssignedId = envelope.hasServerAssignedId
            it.senderUserId = envelope.senderUserId
            it.senderName = envelope.senderName
            it.senderEmail = envelope.senderEmail
            it.brandId = envelope.brandId
            it.envelopeIdStamping = envelope.envelopeIdStamping
            it.envelopeName = envelope.envelopeName
            it.emailBlurb = envelope.emailBlurb
            it.emailSubject = envelope.emailSubject
            // toMutableList makes a new list of the same recipient objects, so adding to the
            // copy's list leaves the source alone, but edits to a recipient show through both.
            it.recipients = envelope.recipients?.toMutableList()
            it.documents = envelope.documents?.toMutableList()
            // The same DSCustomFields object is shared, so changes through either envelope affect
            // both.
            it.customFields = envelope.customFields
        }
    }

    /**
     * Builds an envelope. With [validate], it needs a name and at least one recipient; an envelope
     * built for offline use ([online] false) also needs a document.
     */
    class Builder {
        /**
         * Set directly rather than through a chained setter; left false, build requires at least
         * one document.
         */
        var online = false
        /**
         * When false, build skips every check, so an envelope with no name and no recipients can
         * be built.
         */
        var validate = true
        private var envelopeName: String? = null
        private var emailBlurb: String? = null
        private var emailSubject: String? = null
        /**
         * The lists start empty rather than null, so a list that is never set fails validation
         * through isEmpty.
         */
        private var recipients: List<DSEnvelopeRecipient> = arrayListOf()
        private var documents: List<DSDocument> = arrayListOf()
        private var textCustomFields: List<DSTextCustomField> = arrayListOf()
        private var listCustomFields: List<DSListCustomField> = arrayListOf()
        private var brandId: String? = null
        /**
         * Defaults to true here, while DSEnvelope's own field defaults to null.
         */
        private var envelopeIdStamping = true

        fun envelopeName(envelopeName: String) = apply { this.envelopeName = envelopeName }
        fun emailBlurb(emailBlurb: String) = apply { this.emailBlurb = emailBlurb }
        fun emailSubject(emailSubject: String) = apply { this.emailSubject = emailSubject }
        fun recipients(recipients: List<DSEnvelopeRecipient>) = apply { this.recipients = recipients }
        fun documents(documents: List<DSDocument>) = apply { this.documents = documents }
        fun textCustomFields(fields: List<DSTextCustomField>) = apply { textCustomFields = fields }
        fun listCustomFields(fields: List<DSListCustomField>) = apply { listCustomFields = fields }
        fun brandId(brandId: String) = apply { this.brandId = brandId }
        fun envelopeIdStamping(stamping: Boolean) = apply { envelopeIdStamping = stamping }

        @Throws(DSEnvelopeException::class)
        fun build(): DSEnvelope {
            // The checks run in the order name, recipients, documents; the first failure throws
            // with code 22, so each call reports one problem.
            if (validate) {
                if (envelopeName.isNullOrEmpty()) throw DSEnvelopeException("22", "Envelope name must be specified")
                if (recipients.isEmpty()) throw DSEnvelopeException("22", "Envelope recipients must be specified")
                // For example, online false with no documents throws, and online true with no
                // documents passes.
                if (!online && documents.isEmpty()) throw DSEnvelopeException("22", "Envelope documents must be specified")
            }
            // The id is empty; status stays CREATED and the server and sync fields stay null.
            return DSEnvelope("").also {
                it.envelopeName = envelopeName
                it.emailBlurb = emailBlurb
                it.emailSubject = emailSubject
                it.recipients = recipients
                it.documents = documents
                // Always builds a DSCustomFields, even from two empty lists, so customFields is
                // never null on a built envelope.
                it.customFields = DSCustomFields(listCustomFields, textCustomFields)
                it.brandId = brandId
                it.envelopeIdStamping = envelopeIdStamping
            }
        }
    }
}
