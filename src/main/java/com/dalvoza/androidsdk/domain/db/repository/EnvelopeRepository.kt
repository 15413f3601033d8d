/*
 * Keeps envelopes in the local database and wraps the envelope REST services. The cache methods
 * write an envelope row first, then custom fields, recipients with their tabs and list items, and
 * documents. The getCached methods read those tables back into a DSEnvelope. They pass one
 * SingleEmitter and one EnvelopePair through every step, so the first failure emits the error and
 * sets isError, which stops the remaining steps. Deletion removes child rows before the envelope
 * row. Network calls subscribe on the io scheduler inside RxJava Singles or Completables and parse
 * response bodies with Gson.
 */
package com.dalvoza.androidsdk.domain.db.repository

import android.graphics.Bitmap

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.disposables.CompositeDisposableHandler
import com.dalvoza.androidsdk.core.disposables.IDisposableHandler
import com.dalvoza.androidsdk.core.security.DSMSecureFile
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.core.util.DSMDateUtils
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.domain.db.models.DbEnvelope
import com.dalvoza.androidsdk.domain.db.models.DbEnvelopeCustomFields
import com.dalvoza.androidsdk.domain.db.models.DbEnvelopeDocument
import com.dalvoza.androidsdk.domain.db.models.DbEnvelopeRecipient
import com.dalvoza.androidsdk.domain.db.models.DbEnvelopeTab
import com.dalvoza.androidsdk.domain.db.models.DbEnvelopeTabListItem
import com.dalvoza.androidsdk.domain.dto.EnvelopeDto
import com.dalvoza.androidsdk.domain.models.Document
import com.dalvoza.androidsdk.domain.models.Envelope
import com.dalvoza.androidsdk.domain.models.EnvelopeFilter
import com.dalvoza.androidsdk.domain.models.EnvelopePair
import com.dalvoza.androidsdk.domain.rest.model.EnvelopeCreateResponse
import com.dalvoza.androidsdk.domain.rest.model.EnvelopeRecipientUpdateResponse
import com.dalvoza.androidsdk.domain.rest.model.EnvelopeSyncResponse
import com.dalvoza.androidsdk.domain.rest.service.EnvelopeCreateService
import com.dalvoza.androidsdk.domain.rest.service.EnvelopeCustomService
import com.dalvoza.androidsdk.domain.rest.service.EnvelopeDocumentsService
import com.dalvoza.androidsdk.domain.rest.service.EnvelopeService
import com.dalvoza.androidsdk.domain.rest.service.EnvelopeSyncService
import com.dalvoza.androidsdk.domain.util.AuthUtils
import com.dalvoza.androidsdk.domain.util.CustomFieldType
import com.dalvoza.androidsdk.domain.util.EnvelopeUtils
import com.dalvoza.androidsdk.domain.util.RecipientUtils
import com.dalvoza.androidsdk.domain.util.Utils
import com.dalvoza.androidsdk.dsmodels.DSCustomFields
import com.dalvoza.androidsdk.dsmodels.DSDocument
import com.dalvoza.androidsdk.dsmodels.DSDocumentInsertAtPosition
import com.dalvoza.androidsdk.dsmodels.DSEnvelope
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeDefaults
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.dsmodels.DSListCustomField
import com.dalvoza.androidsdk.dsmodels.DSOfflineAttributes
import com.dalvoza.androidsdk.dsmodels.DSTab
import com.dalvoza.androidsdk.dsmodels.DSTabListItem
import com.dalvoza.androidsdk.dsmodels.DSTabType
import com.dalvoza.androidsdk.dsmodels.DSTemplateDefinition
import com.dalvoza.androidsdk.dsmodels.DSTextCustomField
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import com.dalvoza.androidsdk.exceptions.DSSigningException
import com.dalvoza.androidsdk.exceptions.DSSyncException
import com.dalvoza.androidsdk.exceptions.DSTemplateException
import com.dalvoza.androidsdk.util.DSListFilter
import com.dalvoza.androidsdk.util.DownloadStatus
import com.dalvoza.androidsdk.util.EnvelopeStatus
import com.dalvoza.androidsdk.util.PdfUtils
import com.dalvoza.androidsdk.util.RecipientStatus
import com.dalvoza.androidsdk.util.SyncStatus
import com.dalvoza.esign.model.UserSignature

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableCompletableObserver
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.net.URI
import java.util.UUID

import okhttp3.ResponseBody

/**
 * Holds no envelope state of its own. Every value comes from arguments, the domain database or the
 * services, so the Single wrappers can create a fresh EnvelopeRepository inside their lambdas. The
 * only field is the disposable delegate that backs IDisposableHandler.
 */
class EnvelopeRepository : IDisposableHandler {

    /**
     * The IDisposableHandler methods at the end of the class forward to this
     * CompositeDisposableHandler; no other code in the class uses it.
     */
    private val delegate = CompositeDisposableHandler()

    companion object {
        // Tag passed as the first argument of the DSMLog calls in this class.
        internal const val TAG = "EnvelopeRepository"
        // Passed when building the Document for the combined download in
        // downloadEnvelopeCombinedDocumentSingle.
        const val COMBINED_DOCUMENT_NAME = "combined"
    }

    // Caches the envelope, converting DSTemplateRecipient to DSEnvelopeRecipient
    fun cacheEnvelope(
        dsTemplateDefinition: DSTemplateDefinition,
        pdfToAddUri: URI?,
        insertPdfAtPosition: DSDocumentInsertAtPosition?,
        envelopeId: String
    ) {
        // Convert DSTemplateRecipient in DSTemplateDefinition to DSEnvelopeRecipient
        // to cache the envelope in the DB
        val envelopeRecipients: List<DSEnvelopeRecipient>? =
            dsTemplateDefinition.recipients?.map { dsTemplateRecipient ->
                DSEnvelopeRecipient.Builder().apply {
                    // The builder's validate flag is cleared before any value is set. Missing
                    // template values are replaced rather than left null: names and emails become
                    // empty strings, the routing order becomes 1, the role name an empty string
                    // and the tabs an empty list.
                    validate = false
                    recipientId(dsTemplateRecipient.recipientId)
                    signerName(dsTemplateRecipient.signerName ?: "")
                    signerEmail(dsTemplateRecipient.email ?: "")
                    hostName(dsTemplateRecipient.hostName ?: "")
                    hostEmail(dsTemplateRecipient.hostEmail ?: "")
                    type(dsTemplateRecipient.type)
                    routingOrder(dsTemplateRecipient.routingOrder ?: 1)
                    roleName(dsTemplateRecipient.roleName ?: "")
                    tabs(dsTemplateRecipient.tabs ?: mutableListOf())
                }.build().apply {
                    // Status and the email fields are set on the built recipient, not through the
                    // builder, so every recipient converted from a template is cached as SENT.
                    status = RecipientStatus.SENT
                    emailBody = dsTemplateRecipient.emailBody
                    emailSubject = dsTemplateRecipient.emailSubject
                    emailSupportedLanguage = dsTemplateRecipient.emailSupportedLanguage
                }
            }
        // The envelope row is written before its children, and recipients are written before
        // documents. Documents are cached with copyFiles set to true, so each template document
        // file is copied through Utils.copyFiles and the copy's path and size are stored.
        cacheDSEnvelope(dsTemplateDefinition, envelopeId)
        cacheDSCustomFields(dsTemplateDefinition.customFields, envelopeId)
        cacheDSEnvelopeRecipients(envelopeRecipients, envelopeId)
        cacheDSEnvelopeDocument(
            dsTemplateDefinition.documents,
            pdfToAddUri,
            insertPdfAtPosition,
            envelopeId,
            true
        )
    }

    /**
     * Values from envelopeDefaults take precedence over the template where both exist: a non-null
     * emailBlurb or emailSubject in the defaults replaces the template's value. The envelope name
     * comes only from envelopeTitle. The row starts as SENT and ADDED_TO_QUEUE, is dated today and
     * has no server-assigned id.
     */
    fun cacheDSEnvelope(
        template: DSTemplateDefinition,
        envelopeDefaults: DSEnvelopeDefaults,
        envelopeId: String
    ) {
        val dsDb = DSMDomain.getInstance().docusignDb
        // Example: a template subject "Contract" with a defaults subject "Please sign" stores
        // "Please sign"; a null defaults subject stores "Contract". If the domain database or its
        // DAO is null, the insert is skipped and no error is reported.
        dsDb?.envelopeDao()?.insertEnvelope(
            DbEnvelope(
                envelopeId = envelopeId,
                brandId = template.brandId,
                documentsUri = template.uri,
                downloadStatus = DownloadStatus.ADDED_TO_QUEUE,
                emailBlurb = envelopeDefaults.emailBlurb ?: template.emailBlurb,
                emailSubject = envelopeDefaults.emailSubject ?: template.emailSubject,
                envelopeIdStamping = template.envelopeIdStamping,
                envelopeName = envelopeDefaults.envelopeTitle,
                status = EnvelopeStatus.SENT,
                hasServerAssignedId = false,
                createdDateTime = DSMDateUtils.todaysDate
            )
        )
    }

    /**
     * Builds the custom fields from the template merged with the defaults through EnvelopeDto,
     * then passes them to the common custom-field writer under envelopeId.
     */
    private fun cacheDSCustomFields(
        template: DSTemplateDefinition,
        envelopeDefaults: DSEnvelopeDefaults,
        envelopeId: String
    ) {
        val customFields = EnvelopeDto().buildCustomFields(template, envelopeDefaults)
        cacheDSCustomFields(customFields, envelopeId)
    }

    /**
     * The recipient list comes from EnvelopeDto.buildRecipients. Each recipient is then cached
     * with its tabs first, as in cacheDSEnvelopeRecipients.
     */
    private fun cacheDSRecipients(
        template: DSTemplateDefinition,
        envelopeDefaults: DSEnvelopeDefaults,
        envelopeId: String
    ) {
        val recipients = EnvelopeDto().buildRecipients(template, envelopeDefaults)
        cacheDSEnvelopeRecipients(recipients, envelopeId)
    }

    // Caches the envelope, its custom fields, recipients and documents
    private fun cacheEnvelope(
        template: DSTemplateDefinition,
        envelopeDefaults: DSEnvelopeDefaults,
        pdfToAddUri: URI?,
        insertPdfAtPosition: DSDocumentInsertAtPosition?,
        envelopeId: String
    ) {
        // Same order as the template-only overload, but the envelope row, custom fields and
        // recipients are all derived from the template plus envelopeDefaults. Documents are copied
        // (copyFiles true), and the optional PDF is merged in by the second
        // cacheDSEnvelopeDocument overload.
        cacheDSEnvelope(template, envelopeDefaults, envelopeId)
        cacheDSCustomFields(template, envelopeDefaults, envelopeId)
        cacheDSRecipients(template, envelopeDefaults, envelopeId)
        cacheDSEnvelopeDocument(
            template.documents,
            pdfToAddUri,
            insertPdfAtPosition,
            envelopeId,
            true
        )
    }

    // Caches the envelope, its custom fields, recipients and documents
    private fun cacheEnvelope(dsEnvelope: DSEnvelope, envelopeId: String) {
        // Used for envelopes that already exist as DSEnvelope objects. Documents are not copied,
        // so the stored uris point at the files the DSEnvelope already names, and no extra PDF is
        // merged in.
        cacheDSEnvelope(dsEnvelope, envelopeId)
        cacheDSCustomFields(dsEnvelope.customFields, envelopeId)
        cacheDSEnvelopeRecipients(dsEnvelope.recipients, envelopeId)
        cacheDSEnvelopeDocument(dsEnvelope.documents, envelopeId, false)
    }

    /**
     * The row is keyed by the envelopeId argument rather than dsEnvelope.envelopeId; the callers
     * in this class pass the envelope's own id. Unlike updateDSEnvelope, this is an insert.
     */
    private fun cacheDSEnvelope(dsEnvelope: DSEnvelope, envelopeId: String) {
        val dsDb = DSMDomain.getInstance().docusignDb
        // A null created date becomes today, a null download status becomes DEFAULT, and a null
        // hasServerAssignedId becomes false; a null sync status becomes DEFAULT too.
        dsDb?.envelopeDao()?.insertEnvelope(
            DbEnvelope(
                emailBlurb = dsEnvelope.emailBlurb,
                emailSubject = dsEnvelope.emailSubject,
                status = dsEnvelope.status,
                createdDateTime = dsEnvelope.createdDateTime ?: DSMDateUtils.todaysDate,
                documentsUri = dsEnvelope.documentsUri,
                downloadStatus = dsEnvelope.downloadStatus ?: DownloadStatus.DEFAULT,
                hasServerAssignedId = dsEnvelope.hasServerAssignedId ?: false,
                envelopeId = envelopeId,
                syncStatus = dsEnvelope.syncStatus ?: SyncStatus.DEFAULT,
                transactionId = dsEnvelope.transactionId,
                syncRetryCount = dsEnvelope.syncRetryCount,
                senderUserId = dsEnvelope.senderUserId,
                senderName = dsEnvelope.senderName,
                senderEmail = dsEnvelope.senderEmail,
                brandId = dsEnvelope.brandId,
                envelopeIdStamping = dsEnvelope.envelopeIdStamping,
                envelopeName = dsEnvelope.envelopeName
            )
        )
    }

    /**
     * Used by the public template-only cacheEnvelope. No DSEnvelopeDefaults are involved, so the
     * email text and brand come straight from the template.
     */
    private fun cacheDSEnvelope(dsTemplateDefinition: DSTemplateDefinition, envelopeId: String) {
        val dsDb = DSMDomain.getInstance().docusignDb
        // The template's name becomes the envelope name. The envelope starts as SENT, queued for
        // download, with the DEFAULT sync status and no server-assigned id.
        dsDb?.envelopeDao()?.insertEnvelope(
            DbEnvelope(
                envelopeId = envelopeId,
                createdDateTime = DSMDateUtils.todaysDate,
                status = EnvelopeStatus.SENT,
                hasServerAssignedId = false,
                emailBlurb = dsTemplateDefinition.emailBlurb,
                emailSubject = dsTemplateDefinition.emailSubject,
                envelopeName = dsTemplateDefinition.name,
                documentsUri = dsTemplateDefinition.uri,
                downloadStatus = DownloadStatus.ADDED_TO_QUEUE,
                syncStatus = SyncStatus.DEFAULT,
                brandId = dsTemplateDefinition.brandId,
                envelopeIdStamping = dsTemplateDefinition.envelopeIdStamping
            )
        )
    }

    // Updates the cached envelope
    private fun updateDSEnvelope(dsEnvelope: DSEnvelope) {
        // Builds a full row from the DSEnvelope and updates it by envelopeId. The null defaults of
        // cacheDSEnvelope apply here too: a DSEnvelope with a null createdDateTime writes today's
        // date over the stored one, and a null syncStatus writes DEFAULT.
        val dsDb = DSMDomain.getInstance().docusignDb
        dsDb?.envelopeDao()?.updateEnvelope(
            DbEnvelope(
                emailBlurb = dsEnvelope.emailBlurb,
                emailSubject = dsEnvelope.emailSubject,
                status = dsEnvelope.status,
                createdDateTime = dsEnvelope.createdDateTime ?: DSMDateUtils.todaysDate,
                hasServerAssignedId = dsEnvelope.hasServerAssignedId ?: false,
                documentsUri = dsEnvelope.documentsUri,
                downloadStatus = dsEnvelope.downloadStatus ?: DownloadStatus.DEFAULT,
                envelopeId = dsEnvelope.envelopeId,
                syncStatus = dsEnvelope.syncStatus ?: SyncStatus.DEFAULT,
                transactionId = dsEnvelope.transactionId,
                syncRetryCount = dsEnvelope.syncRetryCount,
                senderUserId = dsEnvelope.senderUserId,
                senderName = dsEnvelope.senderName,
                senderEmail = dsEnvelope.senderEmail,
                brandId = dsEnvelope.brandId,
                envelopeIdStamping = dsEnvelope.envelopeIdStamping,
                envelopeName = dsEnvelope.envelopeName
            )
        )
    }

    /**
     * Despite its name, this method rebuilds the whole row from an API Envelope.
     * hasServerAssignedId becomes true, syncStatus becomes DEFAULT and the name is taken from
     * emailSubject, as in cacheDSEnvelopeFromApi. Columns not listed, such as documentsCombinedUri
     * or transactionId, are passed at DbEnvelope's defaults. The offline-signing paths call it
     * with FAILED.
     */
    fun updateDbEnvelopeDownloadStatus(envelope: Envelope, downloadStatus: DownloadStatus) {
        val dsDb = DSMDomain.getInstance().docusignDb
        dsDb?.envelopeDao()?.updateEnvelope(
            DbEnvelope(
                emailBlurb = envelope.emailBlurb,
                emailSubject = envelope.emailSubject,
                status = envelope.status,
                createdDateTime = DSMDateUtils.getDate(envelope.createdDateTime),
                hasServerAssignedId = true,
                downloadStatus = downloadStatus,
                envelopeId = envelope.envelopeId,
                syncStatus = SyncStatus.DEFAULT,
                documentsUri = envelope.documentsUri,
                signerCanSignOnMobile = envelope.signerCanSignOnMobile,
                brandId = envelope.brandId,
                envelopeIdStamping = envelope.envelopeIdStamping,
                envelopeName = envelope.emailSubject,
                senderUserId = envelope.senderUserId,
                senderName = envelope.senderName,
                senderEmail = envelope.senderEmail,
                is21CFRPart11 = envelope.is21CFRPart11?.toBoolean() ?: false
            )
        )
    }

    /**
     * A null list caches nothing. Each recipient's tabs are written under the envelope id before
     * the recipient row itself.
     */
    private fun cacheDSEnvelopeRecipients(
        envelopeRecipients: List<DSEnvelopeRecipient>?,
        envelopeId: String
    ) {
        if (envelopeRecipients != null) {
            for (envelopeRecipient in envelopeRecipients) {
                // We need to cache Tabs first
                cacheDSEnvelopeTabs(envelopeRecipient.tabs, envelopeId)
                // Then Recipients
                cacheDSEnvelopeRecipient(envelopeRecipient, envelopeId)
            }
        }
    }

    /**
     * Writes one tab row per DSTab and, for LIST tabs, one row per list item. A null or empty list
     * returns before the database is touched.
     */
    fun cacheDSEnvelopeTabs(dsTabs: List<DSTab>?, envelopeId: String) {
        if (dsTabs.isNullOrEmpty()) return

        val dsDb = DSMDomain.getInstance().docusignDb
        // Either DAO is null when the database is missing; the safe calls then skip the inserts
        // without reporting anything.
        val tabDao = dsDb?.envelopeTabDao()
        val listItemDao = dsDb?.envelopeTabListItemDao()
        for (dsTab in dsTabs) {
            // id is passed as 0 for every row. The tab's own id is stored in tabIdUuid, which
            // is what list items and reads use to find it.
            val dbTab = DbEnvelopeTab(
                id = 0,
                documentId = dsTab.documentId,
                recipientId = dsTab.recipientId,
                envelopeId = envelopeId,
                xPosition = dsTab.xPosition,
                yPosition = dsTab.yPosition,
                height = dsTab.height,
                width = dsTab.width,
                type = dsTab.type,
                tabIdUuid = dsTab.tabId,
                tabLabel = dsTab.tabLabel,
                pageNumber = dsTab.pageNumber,
                name = dsTab.name,
                optional = dsTab.optional,
                groupName = dsTab.groupName,
                value = dsTab.value,
                locked = dsTab.locked,
                dsStampType = dsTab.dsStampType,
                validationMessage = dsTab.validationMessage,
                font = dsTab.font,
                fontColor = dsTab.fontColor,
                fontSize = dsTab.fontSize,
                anchorString = dsTab.anchorString,
                anchorUnits = dsTab.anchorUnits,
                anchorXOffset = dsTab.anchorXOffset,
                anchorYOffset = dsTab.anchorYOffset,
                anchorIgnoreIfNotPresent = dsTab.anchorIgnoreIfNotPresent,
                anchorCaseSensitive = dsTab.anchorCaseSensitive,
                maxLength = dsTab.maxLength,
                scaleValue = dsTab.scaleValue,
                paymentsAvailable = dsTab.paymentsAvailable,
                disableAutoSize = dsTab.disableAutoSize,
                tooltip = dsTab.tooltip,
                tabGroupLabel = dsTab.tabGroupLabel,
                minimumRequired = dsTab.minimumRequired,
                maximumAllowed = dsTab.maximumAllowed,
                groupRule = dsTab.groupRule,
                groupLabel = dsTab.groupLabel
            )

            // The tab row is inserted before its list items; deleteEnvelope removes them in the
            // reverse order, list items before tabs.
            tabDao?.insertTab(dbTab)

            // Only LIST tabs have list items stored. They are linked to their tab through
            // tabIdUuid and envelopeId, not through the tab row's id.
            if (dsTab.type == DSTabType.LIST) {
                val listItems = dsTab.listItems
                if (!listItems.isNullOrEmpty()) {
                    for (dsTabListItem in listItems) {
                        val dbTabListItem = DbEnvelopeTabListItem(
                            id = 0,
                            envelopeId = envelopeId,
                            tabIdUuid = dsTab.tabId,
                            text = dsTabListItem.text,
                            selected = dsTabListItem.selected,
                            value = dsTabListItem.value
                        )
                        listItemDao?.insertTabListItem(dbTabListItem)
                    }
                }
            }
        }
    }

    /**
     * Inserts one document row per DSDocument, keeping each document's own id and order. A null
     * size is stored as 0, and documentPdfBytes and type are null in every row written here.
     */
    fun cacheDSEnvelopeDocument(
        dsDocuments: List<DSDocument>?,
        envelopeId: String,
        copyFiles: Boolean = false
    ) {
        // A null or empty list returns before any database access.
        if (dsDocuments.isNullOrEmpty()) return

        val dsDb = DSMDomain.getInstance().docusignDb
        val envelopeDocumentDao = dsDb?.envelopeDocumentDao()
        for (dsDocument in dsDocuments) {
            val dbEnvelopeDocument = DbEnvelopeDocument(
                documentPdfBytes = null,
                uri = dsDocument.uri,
                documentId = dsDocument.documentId,
                name = dsDocument.name,
                order = dsDocument.order,
                pages = dsDocument.pages,
                envelopeId = envelopeId,
                id = 0,
                type = null,
                size = dsDocument.size ?: 0
            )

            // With copyFiles, the file at dsDocument.uri is copied by Utils.copyFiles. The
            // returned pair replaces the row's uri (first) and size (second), so the row points at
            // the copy rather than the caller's file.
            if (copyFiles) {
                val copiedFilePathAndSize = Utils.copyFiles(dsDocument.uri)

                dbEnvelopeDocument.uri = copiedFilePathAndSize.first
                dbEnvelopeDocument.size = copiedFilePathAndSize.second
            }

            envelopeDocumentDao?.insertDocument(dbEnvelopeDocument)
        }
    }

    /**
     * Works like the other overload, but can first merge one extra PDF, given by pdfToAddUri, into
     * the document list; insertPdfAtPosition chooses where it goes.
     */
    fun cacheDSEnvelopeDocument(
        dsDocuments: List<DSDocument>?,
        pdfToAddUri: URI?,
        insertPdfAtPosition: DSDocumentInsertAtPosition?,
        envelopeId: String,
        copyFiles: Boolean = false
    ) {
        // Both checks return before the PDF is considered, so a PDF URI given with no other
        // documents caches nothing.
        if (dsDocuments == null) return
        if (dsDocuments.isEmpty()) return
        val dsDb = DSMDomain.getInstance().docusignDb
        val envelopeDocumentDao = dsDb?.envelopeDocumentDao()
        // Has three states: null when no position is given, true for BEGINNING and false for any
        // other position.
        val insertPdfAtBeginning =
            if (insertPdfAtPosition == null) {
                null
            } else {
                insertPdfAtPosition == DSDocumentInsertAtPosition.BEGINNING
            }

        var pdfDSDoc: DSDocument? = null
        if (pdfToAddUri != null) {
            // The new PDF's id is one more than the highest numeric documentId. Example: ids "1"
            // and "3" give docId 3 and a PDF id of "4". A documentId that is not a number makes
            // toLong throw a NumberFormatException, which the Single wrappers turn into onError.
            var docId = 0L
            // add one to the doc's order
            for (document in dsDocuments) {
                // Every existing document moves down one place, and a null order stays null.
                // Example: orders 1 and 2 become 2 and 3.
                document.order = document.order?.plus(1)
                docId = Math.max(docId, document.documentId.toLong())
            }

            // The PDF document is built without an order; the branches below assign one.
            pdfDSDoc = DSDocument.Builder()
                .documentId((docId + 1).toString())
                .uri(pdfToAddUri.toString())
                .name("AttachDocument")
                .build()
        }
        val fullDocumentList = ArrayList<DSDocument>()

        // combineWorked holds the Boolean returned by the last add or addAll in the branch taken.
        // It is non-null whenever a PDF document was built. The fallback below therefore runs
        // only when no PDF URI was given.
        var combineWorked: Boolean? = null
        if (pdfDSDoc != null) {
            combineWorked =
                if (insertPdfAtBeginning == null) {
                    // With no position the PDF takes order 1, which the shift above left free.
                    pdfDSDoc.order = 1
                    fullDocumentList.add(pdfDSDoc)
                    fullDocumentList.addAll(dsDocuments)
                } else {
                    if (insertPdfAtBeginning) {
                        pdfDSDoc.order = 1
                        for (document in dsDocuments) {
                            document.order = document.order?.plus(1)
                        }
                        fullDocumentList.add(pdfDSDoc)
                        fullDocumentList.addAll(dsDocuments)
                    } else {
                        // For a position other than the beginning, the PDF goes after the highest
                        // order. Example: after the earlier shift, orders 2 and 3 give order 3, so
                        // the PDF takes 4 and is appended last. Null orders are ignored, and if
                        // every order is null the PDF gets 1.
                        var order = 0
                        for (document in dsDocuments) {
                            if (document.order != null) {
                                order = Math.max(order, document.order!!)
                            }
                        }
                        pdfDSDoc.order = order + 1
                        fullDocumentList.addAll(dsDocuments)
                        fullDocumentList.add(pdfDSDoc)
                    }
                }
        }
        if (combineWorked == null) {
            fullDocumentList.addAll(dsDocuments)
        }

        // Every document in the merged list, including the added PDF, gets a row. With copyFiles,
        // each file is copied first and the row stores the copy's path and size.
        for (dsDocument in fullDocumentList) {
            val dbEnvelopeDocument = DbEnvelopeDocument(
                documentPdfBytes = null,
                uri = dsDocument.uri,
                documentId = dsDocument.documentId,
                name = dsDocument.name,
                order = dsDocument.order,
                pages = dsDocument.pages,
                envelopeId = envelopeId,
                id = 0,
                type = null,
                size = dsDocument.size ?: 0
            )

            if (copyFiles) {
                val copiedFilePathAndSize = Utils.copyFiles(dsDocument.uri)

                dbEnvelopeDocument.uri = copiedFilePathAndSize.first
                dbEnvelopeDocument.size = copiedFilePathAndSize.second
            }

            envelopeDocumentDao?.insertDocument(dbEnvelopeDocument)
        }
    }

    /**
     * Each list field and each text field becomes its own row tagged LIST or TEXT; list rows keep
     * their listItems, while text rows pass none. A null DSCustomFields writes nothing, and a null
     * DAO skips the inserts.
     */
    private fun cacheDSCustomFields(dsCustomFields: DSCustomFields?, envelopeId: String) {
        val dsDb = DSMDomain.getInstance().docusignDb
        val customFieldsDao = dsDb?.envelopeCustomFieldsDao()
        if (dsCustomFields != null) {
            val listCustomFields = dsCustomFields.listCustomFields
            val textCustomFields = dsCustomFields.textCustomFields
            // List fields are written before text fields. getCachedEnvelopeCustomFields sorts rows
            // back by their type column, so insertion order does not decide which list a field
            // returns to.
            if (!listCustomFields.isNullOrEmpty()) {
                for (dsListCustomField in listCustomFields) {
                    customFieldsDao?.insertCustomFields(
                        DbEnvelopeCustomFields(
                            fieldId = dsListCustomField.fieldId,
                            type = CustomFieldType.LIST,
                            fieldName = dsListCustomField.name,
                            value = dsListCustomField.value,
                            show = dsListCustomField.show,
                            required = dsListCustomField.required,
                            listItem = dsListCustomField.listItems,
                            envelopeId = envelopeId,
                            id = 0
                        )
                    )
                }
            }

            if (!textCustomFields.isNullOrEmpty()) {
                for (dsTextCustomField in textCustomFields) {
                    customFieldsDao?.insertCustomFields(
                        DbEnvelopeCustomFields(
                            fieldId = dsTextCustomField.fieldId,
                            type = CustomFieldType.TEXT,
                            fieldName = dsTextCustomField.name,
                            value = dsTextCustomField.value,
                            show = dsTextCustomField.show,
                            required = dsTextCustomField.required,
                            envelopeId = envelopeId,
                            id = 0
                        )
                    )
                }
            }
        }
    }

    /**
     * Flattens a DSEnvelopeRecipient into one row for envelopeId. The nested offline attributes
     * become separate columns, and the signature providers are reduced to one value by
     * RecipientUtils.getSignatureProvider; getCachedEnvelopeRecipients expands them again.
     */
    internal fun cacheDSEnvelopeRecipient(envelopeRecipient: DSEnvelopeRecipient, envelopeId: String) {
        val dsDb = DSMDomain.getInstance().docusignDb
        // A null routing order is stored as 1. When offlineAttributes is null, every device, GPS,
        // hash and account column is stored as null.
        dsDb?.envelopeRecipientDao()?.insertRecipient(
            DbEnvelopeRecipient(
                recipientId = envelopeRecipient.recipientId,
                routingOrder = envelopeRecipient.routingOrder ?: 1,
                name = envelopeRecipient.signerName,
                email = envelopeRecipient.email,
                hostName = envelopeRecipient.hostName,
                hostEmail = envelopeRecipient.hostEmail,
                type = envelopeRecipient.type,
                note = envelopeRecipient.note,
                canSignOffline = envelopeRecipient.canSignOffline,
                clientUserId = envelopeRecipient.clientUserId,
                deliveryMethod = envelopeRecipient.deliveryMethod,
                signedDateTime = envelopeRecipient.signedDate,
                signedOffline = envelopeRecipient.signedOffline,
                deviceModel = envelopeRecipient.offlineAttributes?.deviceModel,
                deviceName = envelopeRecipient.offlineAttributes?.deviceName,
                gpsLatitude = envelopeRecipient.offlineAttributes?.gpsLatitude,
                gpsLongitude = envelopeRecipient.offlineAttributes?.gpsLongitude,
                offlineSigningHash = envelopeRecipient.offlineAttributes?.offlineSigningHash,
                accountESignId = envelopeRecipient.offlineAttributes?.accountESignId,
                signWithPhotoImage = envelopeRecipient.signWithPhotoImage,
                status = envelopeRecipient.status,
                envelopeId = envelopeId,
                recipientIdGuid = envelopeRecipient.recipientIdGuid,
                signingGroupId = envelopeRecipient.signingGroupId,
                signingGroupName = envelopeRecipient.signingGroupName,
                emailBody = envelopeRecipient.emailBody,
                emailSubject = envelopeRecipient.emailSubject,
                emailSupportedLanguage = envelopeRecipient.emailSupportedLanguage,
                ipsType = envelopeRecipient.ipsType,
                recipientSignatureProvider = RecipientUtils.getSignatureProvider(envelopeRecipient.recipientSignatureProviders),
                userId = envelopeRecipient.userId,
                roleName = envelopeRecipient.roleName,
                eSignAgreement = envelopeRecipient.eSignAgreement
            )
        )
    }

    // Return a Single wrapping the envelopeId
    fun getCacheTemplateSingle(
        template: DSTemplateDefinition,
        pdfToAddUri: URI?,
        insertPdfAtPosition: DSDocumentInsertAtPosition?
    ): Single<String> {
        // Generates a random UUID as the local envelope id, caches the template under it and emits
        // that id. Nothing runs until subscription, and any exception thrown while caching is
        // logged and emitted as the error.
        return Single.create { emitter: SingleEmitter<String> ->
            try {
                val envelopeId = UUID.randomUUID().toString()
                // A fresh repository is enough because the class keeps no cached state. This calls
                // the public cacheEnvelope overload, which converts the template recipients
                // itself.
                EnvelopeRepository().cacheEnvelope(
                    template, pdfToAddUri,
                    insertPdfAtPosition, envelopeId
                )
                emitter.onSuccess(envelopeId)
            } catch (e: Exception) {
                DSMLog.e(TAG, e)
                emitter.onError(e)
            }
        }
    }

    // Return a Single wrapping the envelopeId
    fun getCacheEnvelopeSingle(envelope: DSEnvelope): Single<String> {
        // Caches the DSEnvelope under its own envelopeId and emits that id; unlike the template
        // variants, no new id is generated.
        return Single.create { emitter: SingleEmitter<String> ->
            try {
                EnvelopeRepository().cacheEnvelope(
                    envelope,
                    envelope.envelopeId
                )
                emitter.onSuccess(envelope.envelopeId)
            } catch (e: Exception) {
                DSMLog.e(TAG, e)
                emitter.onError(e)
            }
        }
    }

    // Return a Single wrapping the envelopeId
    fun getCacheEnvelopeSingle(
        template: DSTemplateDefinition,
        envelopeDefaults: DSEnvelopeDefaults,
        pdfToAddUri: URI?,
        insertPdfAtPosition: DSDocumentInsertAtPosition?
    ): Single<String> {
        // Same as getCacheTemplateSingle, except that the envelope row, custom fields and
        // recipients are built from the template merged with envelopeDefaults.
        return Single.create { emitter: SingleEmitter<String> ->
            try {
                val envelopeId = UUID.randomUUID().toString()
                EnvelopeRepository().cacheEnvelope(
                    template,
                    envelopeDefaults,
                    pdfToAddUri,
                    insertPdfAtPosition,
                    envelopeId
                )
                emitter.onSuccess(envelopeId)
            } catch (e: Exception) {
                DSMLog.e(TAG, e)
                emitter.onError(e)
            }
        }
    }

    // Updates the cached envelope
    fun updateDSEnvelopeSingle(envelope: DSEnvelope): Single<String> {
        // Emits the envelope's id once the row has been rewritten; recipients, tabs, documents and
        // custom fields are not touched.
        return Single.create { emitter: SingleEmitter<String> ->
            try {
                EnvelopeRepository().updateDSEnvelope(envelope)
                emitter.onSuccess(envelope.envelopeId)
            } catch (e: Exception) {
                DSMLog.e(TAG, e)
                emitter.onError(e)
            }
        }
    }

    /**
     * Copies the envelope with DSEnvelope.copyEnvelope and gives the copy newEnvelopeId, so the
     * original object keeps its old id for the delete that follows.
     */
    fun replaceDSEnvelopeSingle(envelope: DSEnvelope, newEnvelopeId: String): Single<String> {
        val dupeEnvelope: DSEnvelope = DSEnvelope.copyEnvelope(envelope)
        dupeEnvelope.envelopeId = newEnvelopeId

        return replaceDSEnvelopeSingle(envelope, dupeEnvelope)
    }

    /**
     * The new envelope is cached before the old one is deleted. If caching throws, the old
     * envelope stays and the error is emitted. deleteEnvelope logs its own failures and does not
     * rethrow, so the Single still succeeds when only the deletion fails.
     */
    private fun replaceDSEnvelopeSingle(
        oldEnvelope: DSEnvelope,
        newEnvelope: DSEnvelope
    ): Single<String> {
        return Single.create { emitter: SingleEmitter<String> ->
            try {
                EnvelopeRepository().cacheEnvelope(newEnvelope, newEnvelope.envelopeId)
                EnvelopeRepository().deleteEnvelope(oldEnvelope)
                emitter.onSuccess(newEnvelope.envelopeId)
            } catch (e: Exception) {
                DSMLog.e(TAG, e)
                emitter.onError(e)
            }
        }
    }

    // Updates the cached envelope recipient
    fun updateEnvelopeRecipientSingle(
        envelopeRecipient: DSEnvelopeRecipient,
        envelopeId: String
    ): Single<String> {
        // Emits the recipient's id, not the envelope id.
        return Single.create { emitter: SingleEmitter<String> ->
            try {
                EnvelopeRepository().updateEnvelopeRecipient(envelopeRecipient, envelopeId)
                emitter.onSuccess(envelopeRecipient.recipientId)
            } catch (e: Exception) {
                DSMLog.e(TAG, e)
                emitter.onError(e)
            }
        }
    }

    // Return a Single wrapping the cached envelope by its id (envelopeId)
    fun getCachedEnvelopeSingle(
        envelopeId: String,
        isOnlineSigning: Boolean = false,
        includeDocuments: Boolean = false
    ): Single<DSEnvelope?> {
        // Builds the envelope in up to four steps: envelope row, recipients with tabs, then
        // documents and custom fields. Each step reads EnvelopePair.isError right after it
        // returns, so the DAO subscription must deliver its result during the call. The failing
        // step has already called emitter.onError, so the method simply stops.
        return Single.create<DSEnvelope?> { emitter ->
            val envelopePair = EnvelopePair(DSEnvelope(envelopeId), false)
            // 1
            getCachedEnvelopeById(envelopeId, emitter, envelopePair)
            if (envelopePair.isError) return@create
            // 2
            getCachedEnvelopeRecipients(envelopeId, emitter, envelopePair)
            // Documents and custom fields are skipped only for online signing of an envelope with
            // a server-assigned id when includeDocuments is false. Example: isOnlineSigning true,
            // includeDocuments false and hasServerAssignedId true skip them; the same call with
            // hasServerAssignedId false loads them. A null hasServerAssignedId does not equal
            // false, so they are skipped then too.
            if (envelopePair.isError) return@create
            // 3 documents and custom fields
            if (includeDocuments || !isOnlineSigning || envelopePair.envelope.hasServerAssignedId == false) {
                getCachedEnvelopeDocuments(envelopeId, emitter, envelopePair)
                if (envelopePair.isError) return@create
                // 4
                getCachedEnvelopeCustomFields(envelopeId, emitter, envelopePair)
                if (envelopePair.isError) return@create
            }
            // onSuccess is reached only when no step set isError.
            emitter.onSuccess(envelopePair.envelope)
        }
    }

    // Return a Single wrapping the cached lite envelope by its id (envelopeId)
    fun getCachedEnvelopeLiteSingle(envelopeId: String): Single<DSEnvelope?> {
        // Reads only the envelope row; recipients, documents and custom fields are not loaded into
        // the returned DSEnvelope.
        return Single.create<DSEnvelope?> { emitter ->
            val envelopePair = EnvelopePair(DSEnvelope(envelopeId), false)
            // 1
            getCachedEnvelopeById(envelopeId, emitter, envelopePair)
            if (envelopePair.isError) return@create
            emitter.onSuccess(envelopePair.envelope)
        }
    }

    /**
     * Copies the stored row onto envelopePair.envelope, whose id was set when the pair was
     * created. A missing DAO, a missing row or a query error each emit an error and set isError,
     * so the caller stops.
     */
    private fun getCachedEnvelopeById(
        envelopeId: String,
        emitter: SingleEmitter<DSEnvelope?>,
        envelopePair: EnvelopePair
    ) {
        val dsDb = DSMDomain.getInstance().docusignDb
        val envelopeDao = dsDb?.envelopeDao()
        if (envelopeDao == null) {
            emitter.onError(
                DSEnvelopeException(
                    "7",
                    "Envelope's data access object not found in the DB"
                )
            )
            envelopePair.isError = true
            return
        }
        envelopeDao.getEnvelopeById(envelopeId)
            .subscribe({ dbEnvelope: DbEnvelope? ->
                if (dbEnvelope == null) {
                    emitter.onError(
                        DSEnvelopeException(
                            "3",
                            "Envelope not found in the DB"
                        )
                    )
                    envelopePair.isError = true
                    return@subscribe
                }
                envelopePair.envelope.createdDateTime = dbEnvelope.createdDateTime
                envelopePair.envelope.documentsUri = dbEnvelope.documentsUri
                envelopePair.envelope.downloadStatus = dbEnvelope.downloadStatus
                envelopePair.envelope.envelopeName = dbEnvelope.envelopeName
                envelopePair.envelope.emailBlurb = dbEnvelope.emailBlurb
                envelopePair.envelope.emailSubject = dbEnvelope.emailSubject
                envelopePair.envelope.brandId = dbEnvelope.brandId
                envelopePair.envelope.envelopeIdStamping =
                    dbEnvelope.envelopeIdStamping
                envelopePair.envelope.hasServerAssignedId = dbEnvelope.hasServerAssignedId
                envelopePair.envelope.status = dbEnvelope.status
                envelopePair.envelope.syncStatus = dbEnvelope.syncStatus
                envelopePair.envelope.transactionId = dbEnvelope.transactionId
                // A stored null retry count is read back as 0.
                envelopePair.envelope.syncRetryCount = dbEnvelope.syncRetryCount ?: 0
                envelopePair.envelope.documentsCombinedUri = dbEnvelope.documentsCombinedUri
                envelopePair.envelope.senderUserId = dbEnvelope.senderUserId
                envelopePair.envelope.senderEmail = dbEnvelope.senderEmail
                envelopePair.envelope.senderName = dbEnvelope.senderName
            }) { throwable: Throwable ->
                val logMessage = "Error retrieving from Envelope table - " + throwable.message
                DSMLog.e(TAG, logMessage, throwable)
                emitter.onError(throwable)
                envelopePair.isError = true
            }
    }

    /**
     * Rebuilds every stored recipient and loads its tabs before adding it. An empty result is
     * treated as an error, whereas missing tabs or custom fields are not.
     */
    private fun getCachedEnvelopeRecipients(
        envelopeId: String,
        emitter: SingleEmitter<DSEnvelope?>,
        envelopePair: EnvelopePair
    ) {
        val dsDb = DSMDomain.getInstance().docusignDb
        val recipientDao = dsDb?.envelopeRecipientDao()
        if (recipientDao == null) {
            emitter.onError(
                DSEnvelopeException(
                    "8",
                    "Envelope Recipient's data access object not found in the DB"
                )
            )
            envelopePair.isError = true
            return
        }
        recipientDao.getEnvelopeRecipients(envelopeId)
            .subscribe({ dbEnvelopeRecipients: List<DbEnvelopeRecipient>? ->
                if (dbEnvelopeRecipients.isNullOrEmpty()) {
                    emitter.onError(
                        DSEnvelopeException(
                            "4",
                            "No recipients are found in the DB for this envelope"
                        )
                    )
                    envelopePair.isError = true
                    return@subscribe
                }
                val dsEnvelopeRecipients = ArrayList<DSEnvelopeRecipient>()
                for (dbEnvelopeRecipient in dbEnvelopeRecipients) {
                    // 1. Create a Recipient
                    val builder = DSEnvelopeRecipient.Builder()
                    // Builder validation is switched off as in the template conversion, and null
                    // names, emails and role names come back as empty strings.
                    builder.validate = false
                    builder.recipientId(dbEnvelopeRecipient.recipientId)
                            .signerName(dbEnvelopeRecipient.name ?: "")
                            .signerEmail(dbEnvelopeRecipient.email ?: "")
                            .hostName(dbEnvelopeRecipient.hostName ?: "")
                            .hostEmail(dbEnvelopeRecipient.hostEmail ?: "")
                            .type(dbEnvelopeRecipient.type)
                            .routingOrder(dbEnvelopeRecipient.routingOrder)
                            .roleName(dbEnvelopeRecipient.roleName ?: "")
                    val dsEnvelopeRecipient = builder.build().apply {
                        status = dbEnvelopeRecipient.status
                        canSignOffline = dbEnvelopeRecipient.canSignOffline
                        clientUserId = dbEnvelopeRecipient.clientUserId
                        deliveryMethod = dbEnvelopeRecipient.deliveryMethod
                        signedDate = dbEnvelopeRecipient.signedDateTime
                        signedOffline = dbEnvelopeRecipient.signedOffline
                        note = dbEnvelopeRecipient.note
                        emailBody = dbEnvelopeRecipient.emailBody
                        emailSubject = dbEnvelopeRecipient.emailSubject
                        emailSupportedLanguage = dbEnvelopeRecipient.emailSupportedLanguage
                        canSignOffline = dbEnvelopeRecipient.canSignOffline
                        // An offlineAttributes object is created for every recipient read back,
                        // even when all its stored columns are null. The write path stored nulls
                        // when offlineAttributes was missing.
                        offlineAttributes = DSOfflineAttributes(
                            accountESignId = dbEnvelopeRecipient.accountESignId,
                            gpsLatitude = dbEnvelopeRecipient.gpsLatitude,
                            gpsLongitude = dbEnvelopeRecipient.gpsLongitude,
                            offlineSigningHash = dbEnvelopeRecipient.offlineSigningHash,
                            deviceModel = dbEnvelopeRecipient.deviceModel,
                            deviceName = dbEnvelopeRecipient.deviceName
                        )
                        recipientIdGuid = dbEnvelopeRecipient.recipientIdGuid
                        signingGroupId = dbEnvelopeRecipient.signingGroupId
                        signingGroupName = dbEnvelopeRecipient.signingGroupName
                        ipsType = dbEnvelopeRecipient.ipsType
                        // The single stored provider value is expanded back into a list by
                        // RecipientUtils.getSignatureProviderList.
                        recipientSignatureProviders = RecipientUtils.getSignatureProviderList(dbEnvelopeRecipient.recipientSignatureProvider)
                        userId = dbEnvelopeRecipient.userId
                        eSignAgreement = dbEnvelopeRecipient.eSignAgreement
                        signWithPhotoImage = dbEnvelopeRecipient.signWithPhotoImage
                    }

                    // 2. Get cached tabs for the recipient
                    getCachedEnvelopeTabs(
                        dsEnvelopeRecipient.recipientId, envelopeId,
                        emitter, dsEnvelopeRecipient, envelopePair
                    )
                    // If loading this recipient's tabs failed, the loop stops and
                    // envelopePair.envelope.recipients is never assigned; the error has already
                    // been emitted.
                    if (envelopePair.isError) return@subscribe
                    dsEnvelopeRecipients.add(dsEnvelopeRecipient)
                }
                // The recipients list is replaced in one assignment, after every recipient has
                // been built.
                envelopePair.envelope.recipients = dsEnvelopeRecipients
            }) { throwable: Throwable ->
                val logMessage =
                    "Error retrieving from Envelope Recipients table - " + throwable.message
                DSMLog.e(TAG, logMessage, throwable)
                emitter.onError(throwable)
                envelopePair.isError = true
            }
    }

    /**
     * Loads the tabs stored for one recipient and sets them on that recipient. When no rows are
     * found, the recipient's tabs are left as they were. List items are loaded for LIST tabs only.
     */
    private fun getCachedEnvelopeTabs(
        recipientId: String, envelopeId: String,
        emitter: SingleEmitter<DSEnvelope?>, envelopeRecipient: DSEnvelopeRecipient,
        envelopePair: EnvelopePair
    ) {
        val dsDb = DSMDomain.getInstance().docusignDb
        val tabDao = dsDb?.envelopeTabDao()
        if (tabDao == null) {
            emitter.onError(
                DSEnvelopeException(
                    "9",
                    "Envelope Tab's data access object not found in the DB"
                )
            )
            envelopePair.isError = true
            return
        }
        tabDao.getRecipientTabs(recipientId, envelopeId)
            .subscribe({ dbEnvelopeTabs: List<DbEnvelopeTab>? ->
                if (dbEnvelopeTabs.isNullOrEmpty()) {
                    // This is not an error
                    // Envelope Recipient might not have tabs
                    return@subscribe
                }
                val dsEnvelopeTabs = ArrayList<DSTab>()
                for (dbEnvelopeTab in dbEnvelopeTabs) {
                    val dsEnvelopeTabListItems = ArrayList<DSTabListItem>()
                    // List items are matched by envelopeId and tabIdUuid, the same keys used when
                    // they were written, and they fill the list that is then passed to this tab's
                    // builder.
                    if (dbEnvelopeTab.type === DSTabType.LIST) {
                        getCachedEnvelopeTabListItems(
                            envelopeId, dbEnvelopeTab.tabIdUuid,
                            emitter, envelopePair, dsEnvelopeTabListItems
                        )
                    }
                    // Null text values come back as empty strings, a null page number as 1, and
                    // null optional and locked flags as false. Position, size and anchor values
                    // are passed to the builder only when stored, so otherwise the builder's own
                    // defaults apply.
                    val dsEnvelopeTab = DSTab.Builder()
                            .documentId(dbEnvelopeTab.documentId)
                            .recipientId(recipientId)
                            .type(dbEnvelopeTab.type)
                            .tabLabel(dbEnvelopeTab.tabLabel ?: "")
                            .pageNumber(dbEnvelopeTab.pageNumber ?: 1)
                            .name(dbEnvelopeTab.name ?: "")
                            .optional(dbEnvelopeTab.optional ?: false)
                            .locked(dbEnvelopeTab.locked ?: false)
                            .listItems(dsEnvelopeTabListItems)
                            .groupName(dbEnvelopeTab.groupName ?: "")
                            .value(dbEnvelopeTab.value ?: "")
                            .apply {
                                dbEnvelopeTab.xPosition?.let { xPosition(it) }
                                dbEnvelopeTab.yPosition?.let { yPosition(it) }
                                dbEnvelopeTab.height?.let { height(it.toInt()) }
                                dbEnvelopeTab.width?.let { width(it.toInt()) }
                                dbEnvelopeTab.anchorString?.let { anchorString(it) }
                                dbEnvelopeTab.anchorUnits?.let { anchorUnits(it) }
                                dbEnvelopeTab.anchorXOffset?.let { anchorXOffset(it) }
                                dbEnvelopeTab.anchorYOffset?.let { anchorYOffset(it) }
                                dbEnvelopeTab.anchorIgnoreIfNotPresent?.let {
                                    anchorIgnoreIfNotPresent(
                                        it
                                    )
                                }
                                dbEnvelopeTab.anchorCaseSensitive?.let {
                                    anchorCaseSensitive(
                                        it
                                    )
                                }
                            }
                            .build().apply {
                                // The tab's id is restored from tabIdUuid, the column that list
                                // items are keyed on. The remaining properties are set after
                                // building.
                                tabId = dbEnvelopeTab.tabIdUuid
                                dsStampType = dbEnvelopeTab.dsStampType
                                maxLength = dbEnvelopeTab.maxLength
                                scaleValue = dbEnvelopeTab.scaleValue
                                paymentsAvailable = dbEnvelopeTab.paymentsAvailable
                                disableAutoSize = dbEnvelopeTab.disableAutoSize
                                font = dbEnvelopeTab.font
                                fontColor = dbEnvelopeTab.fontColor
                                fontSize = dbEnvelopeTab.fontSize
                                groupLabel = dbEnvelopeTab.groupLabel
                                minimumRequired = dbEnvelopeTab.minimumRequired
                                maximumAllowed = dbEnvelopeTab.maximumAllowed
                                groupRule = dbEnvelopeTab.groupRule
                                tabGroupLabel = dbEnvelopeTab.tabGroupLabel
                                tooltip = dbEnvelopeTab.tooltip
                                validationMessage = dbEnvelopeTab.validationMessage
                            }
                    dsEnvelopeTabs.add(dsEnvelopeTab)
                }
                // Tabs are assigned only when at least one row was found.
                envelopeRecipient.tabs = dsEnvelopeTabs
            }) { throwable: Throwable ->
                val logMessage = "Error retrieving from Envelope Tabs table - " + throwable.message
                DSMLog.e(TAG, logMessage, throwable)
                emitter.onError(throwable)
                envelopePair.isError = true
            }
    }

    /**
     * Appends the stored items of one LIST tab to the caller's listTabItems. A LIST tab with no
     * stored items is treated as an error.
     */
    private fun getCachedEnvelopeTabListItems(
        envelopeId: String, tabId: String,
        emitter: SingleEmitter<DSEnvelope?>, envelopePair: EnvelopePair,
        listTabItems: ArrayList<DSTabListItem>
    ) {
        val dsDb = DSMDomain.getInstance().docusignDb
        val tabListItemDao = dsDb?.envelopeTabListItemDao()
        if (tabListItemDao == null) {
            emitter.onError(
                DSEnvelopeException(
                    "10",
                    "DB Envelope Tab List Item Dao is null"
                )
            )
            envelopePair.isError = true
            return
        }
        tabListItemDao.getTabListItems(envelopeId, tabId)
            .subscribe({ dbEnvelopeTabListItems: List<DbEnvelopeTabListItem>? ->
                if (dbEnvelopeTabListItems.isNullOrEmpty()) {
                    emitter.onError(
                        DSEnvelopeException(
                            "6",
                            "DB Envelope tab list items are null"
                        )
                    )
                    envelopePair.isError = true
                    return@subscribe
                }
                for (dbEnvelopeTabListItem in dbEnvelopeTabListItems) {
                    listTabItems.add(
                        DSTabListItem(
                            tabId = dbEnvelopeTabListItem.tabIdUuid,
                            text = dbEnvelopeTabListItem.text,
                            value = dbEnvelopeTabListItem.value,
                            selected = dbEnvelopeTabListItem.selected
                        )
                    )
                }
            }) { throwable: Throwable ->
                val logMessage =
                    "Error retrieving from Envelope TabListItems table - " + throwable.message
                DSMLog.e(TAG, logMessage, throwable)
                emitter.onError(throwable)
                envelopePair.isError = true
            }
    }

    /**
     * Turns each stored document row back into a DSDocument with its uri, pages, order and size.
     * No stored documents is treated as an error.
     */
    private fun getCachedEnvelopeDocuments(
        envelopeId: String,
        emitter: SingleEmitter<DSEnvelope?>,
        envelopePair: EnvelopePair
    ) {
        val dsDb = DSMDomain.getInstance().docusignDb
        val documentDao = dsDb?.envelopeDocumentDao()
        if (documentDao == null) {
            emitter.onError(
                DSEnvelopeException(
                    "11",
                    "Envelope Document's data access object not found"
                )
            )
            envelopePair.isError = true
            return
        }
        documentDao.getEnvelopeDocuments(envelopeId)
            .subscribe({ dbEnvelopeDocuments: List<DbEnvelopeDocument>? ->
                if (dbEnvelopeDocuments.isNullOrEmpty()) {
                    emitter.onError(
                        DSEnvelopeException(
                            "12",
                            "No documents are found in the DB for this envelope"
                        )
                    )
                    envelopePair.isError = true
                    return@subscribe
                }
                // The uri is set on the builder directly and build is called with false; pages,
                // order and size are set after building.
                val dsDocuments = dbEnvelopeDocuments.map {
                    val builder = DSDocument.Builder()
                        .documentId(it.documentId)
                        .name(it.name)
                    builder.uri = it.uri
                    builder
                        .build(false)
                        .apply {
                            pages = it.pages
                            order = it.order
                            size = it.size
                        }
                }
                envelopePair.envelope.documents = dsDocuments
            }) { throwable: Throwable ->
                val logMessage =
                    "Error retrieving from Envelope Documents table - " + throwable.message
                DSMLog.e(TAG, logMessage, throwable)
                emitter.onError(throwable)
                envelopePair.isError = true
            }
    }

    /**
     * Splits the stored custom-field rows back into list and text fields by their type column. No
     * rows is not an error, and customFields keeps its previous value unless at least one field of
     * either kind is found.
     */
    private fun getCachedEnvelopeCustomFields(
        envelopeId: String, emitter: SingleEmitter<DSEnvelope?>,
        envelopePair: EnvelopePair
    ) {
        val dsDb = DSMDomain.getInstance().docusignDb
        val customFieldsDao = dsDb?.envelopeCustomFieldsDao()
        if (customFieldsDao == null) {
            emitter.onError(
                DSEnvelopeException(
                    "13",
                    "Envelope CustomField's data access object not found in the DB"
                )
            )
            envelopePair.isError = true
            return
        }
        customFieldsDao.getEnvelopeCustomFields(envelopeId)
            .subscribe({ dbEnvelopeCustomFields: List<DbEnvelopeCustomFields>? ->
                if (dbEnvelopeCustomFields.isNullOrEmpty()) {
                    DSMLog.d(TAG, "There are no custom fields")
                    // Must not be an error as customFields are OPTIONAL
                    return@subscribe
                }
                val listOfCustomFields = ArrayList<DSListCustomField>()
                val listOfTextCustomFields = ArrayList<DSTextCustomField>()
                for (dbEnvelopeCustomField in dbEnvelopeCustomFields) {
                    // Rows whose type is neither LIST nor TEXT are skipped.
                    when (dbEnvelopeCustomField.type) {
                        CustomFieldType.LIST -> listOfCustomFields.add(
                            DSListCustomField(
                                fieldId = dbEnvelopeCustomField.fieldId,
                                name = dbEnvelopeCustomField.fieldName,
                                value = dbEnvelopeCustomField.value,
                                listItems = dbEnvelopeCustomField.listItem,
                                required = dbEnvelopeCustomField.required,
                                show = dbEnvelopeCustomField.show
                            )
                        )
                        CustomFieldType.TEXT -> listOfTextCustomFields.add(
                            DSTextCustomField(
                                fieldId = dbEnvelopeCustomField.fieldId,
                                name = dbEnvelopeCustomField.fieldName,
                                value = dbEnvelopeCustomField.value,
                                required = dbEnvelopeCustomField.required,
                                show = dbEnvelopeCustomField.show
                            )
                        )
                    }
                }
                if (listOfCustomFields.isNotEmpty() || listOfTextCustomFields.isNotEmpty()) {
                    val dsCustomFields =
                        DSCustomFields(listOfCustomFields, listOfTextCustomFields)
                    envelopePair.envelope.customFields = dsCustomFields
                }
            }) { throwable: Throwable ->
                val logMessage =
                    "Error retrieving from Envelope Recipients table - " + throwable.message
                DSMLog.e(TAG, logMessage, throwable)
                emitter.onError(throwable)
                envelopePair.isError = true
            }
    }

    // Updates the cached envelope recipient
    fun updateEnvelopeRecipient(
        recipient: DSEnvelopeRecipient,
        envelopeId: String
    ) {
        // Only identity, contact, type, status and email fields are taken from the recipient.
        // Every other DbEnvelopeRecipient field, such as the offline attributes or signedDateTime,
        // is passed at its default. A null routing order is written as 1.
        val db = DSMDomain.getInstance().docusignDb
        db?.envelopeRecipientDao()?.updateRecipient(
            DbEnvelopeRecipient(
                recipientId = recipient.recipientId,
                routingOrder = recipient.routingOrder ?: 1,
                name = recipient.signerName,
                email = recipient.email,
                hostName = recipient.hostName,
                hostEmail = recipient.hostEmail,
                type = recipient.type,
                status = recipient.status,
                envelopeId = envelopeId,
                emailBody = recipient.emailBody,
                emailSubject = recipient.emailSubject,
                emailSupportedLanguage = recipient.emailSupportedLanguage
            )
        )
    }

    /**
     * Deletes the document files, then rows from the innermost tables outward: list items of LIST
     * tabs, each recipient's tabs, recipients, documents, custom fields and finally the envelope
     * row. Only recipients and tabs present on the given DSEnvelope have their tabs and list items
     * removed.
     */
    private fun deleteEnvelope(dsEnvelope: DSEnvelope) {
        // With no database, nothing is deleted, not even the files.
        val dsDb = DSMDomain.getInstance().docusignDb ?: return
        val envelopeDao = dsDb.envelopeDao()
        val documentDao = dsDb.envelopeDocumentDao()
        val recipientDao = dsDb.envelopeRecipientDao()
        val customFieldsDao = dsDb.envelopeCustomFieldsDao()
        val tabDao = dsDb.envelopeTabDao()
        val tabListItemDao = dsDb.envelopeTabListItemDao()
        try {
            // File.delete returns false instead of throwing when a file is absent, so a missing
            // document file does not stop the rest of the deletion.
            dsEnvelope.documents?.forEach { doc ->
                val file = File(doc.uri)
                file.delete()
            }
            dsEnvelope.recipients?.forEach { recipient ->
                recipient.tabs?.forEach { tab ->
                    if (tab.type == DSTabType.LIST) {
                        tabListItemDao.deleteTabListItems(dsEnvelope.envelopeId, tab.tabId)
                    }
                }
                tabDao.deleteEnvelopeRecipientTabs(recipient.recipientId, dsEnvelope.envelopeId)
            }
            recipientDao.deleteEnvelopeRecipients(dsEnvelope.envelopeId)
            documentDao.deleteEnvelopeDocuments(dsEnvelope.envelopeId)
            customFieldsDao.deleteEnvelopeCustomFields(dsEnvelope.envelopeId)
            envelopeDao.deleteEnvelope(dsEnvelope.envelopeId)
        } catch (exception: Exception) {
            // Any exception is only logged, so the caller gets no signal whether the envelope was
            // removed.
            DSMLog.e(TAG, "Error deleting the cached Envelope - " + exception.message, exception)
        }
    }

    /**
     * Returns null instead of a Single when the database is missing, so callers must check for
     * null. Otherwise it runs the same deletion steps as deleteEnvelope at subscription time,
     * reports a failure through onError and emits the envelope id on success.
     */
    fun deleteCachedEnvelopeSingle(envelope: DSEnvelope): Single<String?>? {
        val dsDb = DSMDomain.getInstance().docusignDb ?: return null
        val envelopeDao = dsDb.envelopeDao()
        val documentDao = dsDb.envelopeDocumentDao()
        val recipientDao = dsDb.envelopeRecipientDao()
        val customFieldsDao = dsDb.envelopeCustomFieldsDao()
        val tabDao = dsDb.envelopeTabDao()
        val tabListItemDao = dsDb.envelopeTabListItemDao()
        return Single.create { emitter: SingleEmitter<String> ->
            try {
                envelope.documents?.forEach { doc ->
                    val file = File(doc.uri)
                    file.delete()
                }
                envelope.recipients?.forEach { recipient ->
                    recipient.tabs?.forEach { tab ->
                        if (tab.type == DSTabType.LIST) {
                            tabListItemDao.deleteTabListItems(envelope.envelopeId, tab.tabId)
                        }
                    }
                    tabDao.deleteEnvelopeRecipientTabs(recipient.recipientId, envelope.envelopeId)
                }
                recipientDao.deleteEnvelopeRecipients(envelope.envelopeId)
                documentDao.deleteEnvelopeDocuments(envelope.envelopeId)
                customFieldsDao.deleteEnvelopeCustomFields(envelope.envelopeId)
                envelopeDao.deleteEnvelope(envelope.envelopeId)
                emitter.onSuccess(envelope.envelopeId)
            } catch (exception: Exception) {
                DSMLog.e(
                    TAG,
                    "Error deleting the cached Envelope - " + exception.message,
                    exception
                )
                emitter.onError(exception)
            }
        }
    }

    fun getEnvelopeIdsBySyncStatus(syncStatusList: List<SyncStatus>): Single<List<String>> {
        val dsDb = DSMDomain.getInstance().docusignDb
        val envelopeDao = dsDb?.envelopeDao()

        // The DAO's Single is obtained here and subscribed inside the returned Single.
        val envelopeIdsSingle = envelopeDao?.getEnvelopesBySyncStatus(syncStatusList)
        return Single.create { emitter: SingleEmitter<List<String>> ->
            if (envelopeIdsSingle == null) {
                DSMLog.e(
                    TAG,
                    "Error retrieving envelopeId's from DB"
                )
                emitter.onError(
                    DSEnvelopeException(
                        "26",
                        "Error in accessing DB for syncStatus"
                    )
                )
            } else {
                // The query runs on the io scheduler, and its result reaches the emitter on the
                // Android main thread. A missing DAO and a failing query are both reported as a
                // DSEnvelopeException with code "26".
                envelopeIdsSingle.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { envelopeIdsBySyncStatus: List<String> ->
                            emitter.onSuccess(
                                envelopeIdsBySyncStatus
                            )
                        }
                    ) { throwable: Throwable ->
                        val errorMessage = throwable.message
                        DSMLog.e(
                            TAG, "Error retrieving envelopeId's from DB for "
                                    + syncStatusList + " from Envelope table - " + errorMessage, throwable
                        )
                        emitter.onError(
                            DSEnvelopeException(
                                "26",
                                "Error in getting envelopeId's from DB for syncStatus"
                            )
                        )
                    }
            }
        }
    }

    /**
     * Pages through the cached envelopes with the given sync statuses. Each id is loaded in full
     * with documents, and once every load has finished or failed, the slice from startPosition up
     * to startPosition plus count of the loaded list is emitted. Returns null when the DAO is
     * missing.
     */
    @Suppress("unused")
    fun getEnvelopeListSingle(listFilter: DSListFilter, syncStatusList: List<SyncStatus>): Single<List<DSEnvelope>>? {
        val dsDb = DSMDomain.getInstance().docusignDb
        val envelopeDao = dsDb?.envelopeDao()

        val envelopeIdSingle = envelopeDao?.getEnvelopesBySyncStatus(syncStatusList)

        if (envelopeIdSingle == null) {
            DSMLog.e(
                TAG,
                "Error retrieving envelopeId's from DB"
            )
            return null
        } else {
            return Single.create { emitter: SingleEmitter<List<DSEnvelope>> ->
                envelopeIdSingle.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { envelopeIdsBySyncStatus: List<String> ->
                            val dsEnvelopesList = ArrayList<DSEnvelope>()
                            // Declared as a var because each failed load lowers it; the completion
                            // checks compare it against the number of envelopes loaded so far.
                            var totalEnvelopes = envelopeIdsBySyncStatus.size

                            // A start at or past the number of ids emits an empty list without
                            // loading anything.
                            if (listFilter.startPosition >= totalEnvelopes) {
                                emitter.onSuccess(emptyList())
                                return@subscribe
                            }

                            for (envelopeId in envelopeIdsBySyncStatus) {
                                // Each envelope is loaded with isOnlineSigning false, so documents
                                // and custom fields are included. The loads finish independently,
                                // so dsEnvelopesList fills in completion order, not id order. The
                                // callbacks are observed on the main thread, so the list and the
                                // counter are only touched from that thread.
                                getCachedEnvelopeSingle(envelopeId, false, true)
                                    ?.subscribeOn(Schedulers.io())
                                    ?.observeOn(AndroidSchedulers.mainThread())
                                    ?.subscribe({ dsEnvelope: DSEnvelope? ->
                                        dsEnvelopesList.add(dsEnvelope!!)

                                        // Example: with 5 ids, startPosition 2 and count 2, once
                                        // all 5 envelopes are loaded endPosition is 4 and indices
                                        // 2 and 3 are emitted. With count 10, endPosition is
                                        // capped at 5.
                                        if (totalEnvelopes == dsEnvelopesList.size) {
                                            val endPosition = if (((listFilter.startPosition
                                                    + listFilter.count) <= dsEnvelopesList.size)) {
                                                        (listFilter.startPosition
                                                                + listFilter.count)
                                                    } else {
                                                        dsEnvelopesList.size
                                                    }
                                            // A start past the loaded envelopes (some failed
                                            // to load) gives an empty list.
                                            val filteredList = dsEnvelopesList.subList(
                                                minOf(listFilter.startPosition, endPosition),
                                                endPosition
                                            )
                                            emitter.onSuccess(filteredList)
                                        }
                                    }) { throwable: Throwable ->
                                        // Update the total envelope count by -1 as
                                        // this envelope could not be loaded.
                                        totalEnvelopes--
                                        DSMLog.e(
                                            TAG, "702 "
                                                    + throwable.message
                                        )
                                        // Example: 5 ids with one failure. totalEnvelopes drops to
                                        // 4, and whichever callback brings the two counts level
                                        // emits; startPosition 2 and count 2 then give indices 2
                                        // and 3. If every load fails, totalEnvelopes reaches 0 and
                                        // an empty list is emitted.
                                        if (totalEnvelopes == dsEnvelopesList.size) {
                                            val endPosition = minOf(listFilter.startPosition + listFilter.count, dsEnvelopesList.size)
                                            emitter.onSuccess(dsEnvelopesList.subList(minOf(listFilter.startPosition, endPosition), endPosition))
                                        }
                                    }
                            }
                        }
                    ) { throwable: Throwable ->
                        emitter.onError(
                            DSEnvelopeException(
                                "702",
                                throwable.message
                            )
                        )
                    }
            }
        }
    }

    /**
     * Sends a locally cached envelope to the server through EnvelopeSyncService and emits the
     * parsed EnvelopeSyncResponse. The read timeout and the logged-in user are looked up when this
     * method is called, not when the Single is subscribed.
     */
    fun syncEnvelopeSingle(envelope: DSEnvelope): Single<EnvelopeSyncResponse> {
        DSMLog.d(TAG, "Syncing envelope")

        val readTimeOut = EnvelopeUtils.getReadTimeOut(envelope)
        val loggedInUser = AuthUtils.getAuthUser().user
        val envelopeSyncService = EnvelopeSyncService()

        return Single.create { emitter: SingleEmitter<EnvelopeSyncResponse> ->
            envelopeSyncService
                .createEnvelopeWithSignInitialImage(
                    loggedInUser.accountId,
                    envelope, readTimeOut
                )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .subscribe({ responseBody: ResponseBody ->
                    val envelopeSyncResponse =
                        DSMUtils.gson.fromJson(
                            responseBody.string(),
                            EnvelopeSyncResponse::class.java
                        )
                    // The whole body is read as a string and mapped with Gson. trampoline keeps
                    // the callback on the thread that delivered the response.
                    emitter.onSuccess(envelopeSyncResponse)
                }) { throwable: Throwable? ->
                    DSMLog.e(TAG, throwable)
                    emitter.onError(throwable)
                }
        }
    }

    /**
     * Sends the envelope's recipients and tabs to an existing server envelope. A response whose
     * results carry an error code is turned into an error, even though the HTTP call itself
     * succeeded.
     */
    fun syncRemoteEnvelopeSingle(envelope: DSEnvelope): Single<EnvelopeRecipientUpdateResponse> {
        DSMLog.d(TAG, "Syncing remote envelope")

        val loggedInUser = AuthUtils.getAuthUser().user
        val envelopeSyncService = EnvelopeSyncService()

        return Single.create { emitter: SingleEmitter<EnvelopeRecipientUpdateResponse> ->
            envelopeSyncService
                .updateEnvelopeWithRecipientAndTabs(
                    loggedInUser.accountId,
                    envelope, 75
                )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .subscribe({ responseBody: ResponseBody ->
                    val recipientUpdateResponse =
                        DSMUtils.gson.fromJson(
                            responseBody.string(),
                            EnvelopeRecipientUpdateResponse::class.java
                        )
                    // The first failing recipient result, found by isError below, decides the
                    // DSSyncException that is emitted.
                    val error = recipientUpdateResponse.isError()
                    if (error != null) {
                        emitter.onError(error)
                    } else {
                        emitter.onSuccess(recipientUpdateResponse)
                    }
                }) { throwable: Throwable? ->
                    DSMLog.e(TAG, throwable)
                    emitter.onError(throwable)
                }
        }
    }

    // Returns the first recipient update error, if any
    private fun EnvelopeRecipientUpdateResponse.isError(): DSSyncException? {
        // Returns on the first result with a non-null error code; later results are not checked.
        // Example: errorMessage "Invalid tab" and errorFromTabs "tab 3" give the message "Invalid
        // tab tab 3", and a null errorFromTabs gives "Invalid tab null". A null
        // recipientUpdateResults returns null.
        recipientUpdateResults?.forEach {
            if (it.errorDetails?.errorCode != null) {
                return DSSyncException(
                    errorCode = it.errorDetails.errorCode,
                    errorMessage = "${it.errorDetails.errorMessage} ${it.errorFromTabs}"
                )
            }
        }
        return null
    }

    /**
     * Fetches a server envelope. Without a filter, custom fields, recipients, documents and
     * attachments are all requested. The result and any errors reach the emitter through
     * FetchEnvelopeObserver, which receives both the emitter and this repository.
     */
    fun fetchEnvelopeSingle(
        envelopeId: String,
        envelopeFilter: EnvelopeFilter? = null
    ): Single<com.dalvoza.esign.model.Envelope> {
        return Single.create { emitter ->
            try {
                val filter = envelopeFilter
                    ?: EnvelopeFilter(
                        isCustomFields = true,
                        isRecipients = true,
                        isDocuments = true,
                        isAttachments = true
                    )
                val user = AuthUtils.getAuthUser().user
                EnvelopeService()
                    .getEnvelope(user.accountId, envelopeId, filter)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.trampoline())
                    .subscribe(FetchEnvelopeObserver(emitter, this))
            } catch (e: Exception) {
                DSMLog.e(TAG, "Error while fetching the envelope $e")
                // Exceptions thrown while setting up the call, for example by AuthUtils, become a
                // DSEnvelopeException with a null code.
                emitter.onError(DSEnvelopeException(null, e.message))
            }
        }
    }

    /**
     * Caches an envelope received from the API and emits its id. Custom fields are not cached on
     * this path, unlike in cacheEnvelopeForOfflineSigning.
     */
    fun cacheEnvelopeFromApiSingle(envelope: Envelope): Single<String> {
        return Single.create { emitter: SingleEmitter<String> ->
            try {
                EnvelopeRepository().cacheEnvelopeFromApi(envelope)
                emitter.onSuccess(envelope.envelopeId)
            } catch (e: Exception) {
                DSMLog.e(TAG, e)
                emitter.onError(e)
            }
        }
    }

    /**
     * The envelope row is written first, then the documents without copying files, then the
     * recipients with their tabs.
     */
    private fun cacheEnvelopeFromApi(envelope: Envelope) {
        cacheDSEnvelopeFromApi(envelope)
        cacheDSEnvelopeDocument(envelope.documents, envelope.envelopeId, false)
        cacheDSEnvelopeRecipients(envelope.recipients, envelope.envelopeId)
    }

    // Inserts the envelope fetched from the API into the DB
    private fun cacheDSEnvelopeFromApi(envelope: Envelope, offlineSigning: Boolean = false) {
        // The API envelope is stored as already having a server id and the DEFAULT sync status,
        // with emailSubject as its name. offlineSigning changes only the download status:
        // DOWNLOADING on the offline path, DEFAULT otherwise. A null is21CFRPart11 is stored as
        // false.
        val dsDb = DSMDomain.getInstance().docusignDb
        dsDb?.envelopeDao()?.insertEnvelope(
            DbEnvelope(
                emailBlurb = envelope.emailBlurb,
                emailSubject = envelope.emailSubject,
                status = envelope.status,
                createdDateTime = DSMDateUtils.getDate(envelope.createdDateTime),
                hasServerAssignedId = true,
                documentsUri = envelope.documentsUri,
                downloadStatus =
                    if (offlineSigning) {
                        DownloadStatus.DOWNLOADING
                    } else {
                        DownloadStatus.DEFAULT
                    },
                envelopeId = envelope.envelopeId,
                syncStatus = SyncStatus.DEFAULT,
                signerCanSignOnMobile = envelope.signerCanSignOnMobile,
                brandId = envelope.brandId,
                envelopeIdStamping = envelope.envelopeIdStamping,
                envelopeName = envelope.emailSubject,
                senderUserId = envelope.senderUserId,
                senderName = envelope.senderName,
                senderEmail = envelope.senderEmail,
                is21CFRPart11 = envelope.is21CFRPart11?.toBoolean() ?: false
            )
        )
    }

    /**
     * Asks the server to create an envelope from templateId and emits the parsed
     * EnvelopeCreateResponse. The user is looked up eagerly but inside a try block, so a failed
     * lookup becomes null and is reported only when the Single is subscribed.
     */
    fun createEnvelopeFromTemplateSingle(
        templateId: String,
        envelope: DSEnvelope
    ): Single<EnvelopeCreateResponse> {
        val loggedInUser = try {
            AuthUtils.getAuthUser().user
        } catch (e: Exception) {
            null
        }

        val envelopeCreateService = EnvelopeCreateService()

        return Single.create { emitter: SingleEmitter<EnvelopeCreateResponse> ->
            if (loggedInUser == null) {
                DSMLog.e(
                    TAG, "Logged in user is null"
                )
                // No request is sent without a logged-in user.
                emitter.onError(
                    DSSigningException(
                        "Unable to create envelope from template"
                    )
                )
                return@create
            }
            envelopeCreateService.createEnvelopeFromTemplate(
                loggedInUser.accountId, templateId, envelope
            )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .subscribe({ responseBody: ResponseBody? ->
                    if (responseBody != null) {
                        // A null body is reported as a DSTemplateException instead of being passed
                        // to Gson.
                        val envelopeCreateResponse =
                            DSMUtils.gson.fromJson(
                                responseBody.string(),
                                EnvelopeCreateResponse::class.java
                            )
                        emitter.onSuccess(envelopeCreateResponse)
                    } else {
                        emitter.onError(
                            DSTemplateException(
                                "Unable to create envelope from template"
                            )
                        )
                    }
                }) { throwable: Throwable? ->
                    DSMLog.e(TAG, throwable)
                    emitter.onError(throwable)
                }
        }
    }

    /**
     * Follows the same flow as createEnvelopeFromTemplateSingle, but uploads the whole local
     * envelope with a read timeout from EnvelopeUtils, and a null body is reported as a
     * DSSigningException.
     */
    fun createEnvelopeFromLocalEnvelopeSingle(envelope: DSEnvelope): Single<EnvelopeCreateResponse> {
        val loggedInUser = try {
            AuthUtils.getAuthUser().user
        } catch (e: Exception) {
            null
        }

        val envelopeCreateService = EnvelopeCreateService()

        return Single.create { emitter: SingleEmitter<EnvelopeCreateResponse> ->
            if (loggedInUser == null) {
                DSMLog.e(
                    TAG, "Logged in user is null"
                )
                emitter.onError(
                    DSSigningException(
                        "Unable to create envelope from local envelope"
                    )
                )
                return@create
            }
            envelopeCreateService.createEnvelopeFromLocalEnvelope(
                loggedInUser.accountId,
                EnvelopeUtils.getReadTimeOut(envelope),
                envelope
            )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.trampoline())
                .subscribe({ responseBody: ResponseBody? ->
                    if (responseBody != null) {
                        val envelopeCreateResponse =
                            DSMUtils.gson.fromJson(
                                responseBody.string(),
                                EnvelopeCreateResponse::class.java
                            )
                        emitter.onSuccess(envelopeCreateResponse)
                    } else {
                        emitter.onError(
                            DSSigningException(
                                "Unable to create envelope from local envelope"
                            )
                        )
                    }
                }) { throwable: Throwable? ->
                    DSMLog.e(TAG, throwable)
                    emitter.onError(throwable)
                }
        }
    }

    /**
     * Fetches the envelope with a null filter. Errors while setting up the call become a
     * DSEnvelopeException with code "32"; the response goes to GetEnvelopeLiteObserver along with
     * the emitter and this repository.
     */
    fun getEnvelopeLiteSingle(envelopeId: String): Single<com.dalvoza.esign.model.Envelope> {
        return Single.create { emitter: SingleEmitter<com.dalvoza.esign.model.Envelope> ->
            try {
                val loggedInUser = AuthUtils.getAuthUser().user
                EnvelopeService()
                    .getEnvelope(loggedInUser.accountId, envelopeId, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.trampoline())
                    .subscribe(GetEnvelopeLiteObserver(emitter, this))
            } catch (e: Exception) {
                DSMLog.e(TAG, "Error while getting the envelope status $e")
                emitter.onError(DSEnvelopeException("32", e.message))
            }
        }
    }

    /**
     * Downloads the combined document for a server envelope, wraps its byte stream in a Document
     * and hands it to getDocumentFromInputStreamSingle. That method writes the file and, depending
     * on update, updates or inserts the envelope row. The inner Single's outcome goes to
     * DownloadEnvelopeCombinedDocumentObserver.
     */
    fun downloadEnvelopeCombinedDocumentSingle(
        envelope: com.dalvoza.esign.model.Envelope,
        update: Boolean
    ): Single<String> {
        return Single.create { emitter ->
            try {
                val loggedInUser = AuthUtils.getAuthUser().user
                EnvelopeDocumentsService()
                    .getEnvelopeCombinedDocument(loggedInUser.accountId, envelope.envelopeId)
                    .subscribeOn(Schedulers.io())
                    .flatMap { responseBody: ResponseBody ->
                        val byteStream = responseBody.byteStream()
                        if (byteStream == null) {
                            DSMLog.e(TAG, "There is no data in the combined document")
                            Single.create<String> { }
                        } else {
                            // A fresh UUID, the combined name, two zeros, the body's length and
                            // its content-type subtype are passed. For a body of type
                            // application/pdf the subtype is "pdf", the only type
                            // getDocumentFromInputStreamSingle writes.
                            val document = Document(
                                envelope.envelopeId,
                                loggedInUser.accountId,
                                UUID.randomUUID().toString(),
                                COMBINED_DOCUMENT_NAME,
                                0,
                                0,
                                byteStream,
                                responseBody.contentLength(),
                                responseBody.contentType()?.subtype(),
                                null
                            )
                            // flatMap runs this on the io thread that delivered the body, so the
                            // file write and the database update happen there.
                            getDocumentFromInputStreamSingle(document, envelope, update)
                        }
                    }
                    .observeOn(Schedulers.trampoline())
                    .subscribe(DownloadEnvelopeCombinedDocumentObserver(emitter, this))
            } catch (e: Exception) {
                DSMLog.e(TAG, "Error while downloading envelope combined document $e")
                emitter.onError(DSEnvelopeException("31", e.message))
            }
        }
    }

    /**
     * Writes a Document's stream to a file under the app's files directory and records the file as
     * the envelope's documentsCombinedUri. A null stream or a type other than "pdf" fails without
     * touching the disk. An update value of null writes the file but leaves the database alone.
     */
    internal fun getDocumentFromInputStreamSingle(document: Document, envelope: com.dalvoza.esign.model.Envelope, update: Boolean?): Single<String> {
        return Single.create { emitter: SingleEmitter<String> ->
            val context = DSMCore.getInstance().context
            val inputStream = document.byteStream
            var errorMessage = "Error in Downloading Document"
            if (inputStream == null) {
                DSMLog.e(TAG, errorMessage)
                emitter.onError(
                    DSEnvelopeException(
                        "31",
                        errorMessage
                    )
                )
                return@create
            }
            if (document.type == "pdf") {
                var outputStream: FileOutputStream? = null
                var exception: Exception? = null
                try {
                    val cacheFilePath = context.filesDir?.absolutePath
                    if (cacheFilePath != null) {
                        // Example: account "a1", templateId "t1", name "combined" and type "pdf"
                        // give "<filesDir>/a1/t1/combined.pdf". Any existing file at that path is
                        // deleted first, and missing parent directories are created.
                        val fileName =
                            "$cacheFilePath/${document.accountId}/${document.templateId}/${document.name}.${document.type}"
                        val file = File(fileName)
                        file.delete()
                        file.parentFile?.mkdirs()
                        if (PdfUtils.isPDFValid(file)) {
                            file.createNewFile()
                            outputStream = FileOutputStream(file)
                        } else {
                            // When the file-encryption preference is on, the bytes go through a
                            // DSMSecureFile output stream instead of a plain FileOutputStream.
                            if (DSISharedPreferences(context).isFileEncryptionEnabled) {
                                val secureFile = DSMSecureFile.Builder(context, file).build()
                                outputStream = secureFile.getFileOutputStream()
                            } else {
                                file.createNewFile()
                                outputStream = FileOutputStream(file)
                            }
                        }
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var writeCount: Int
                        // In a do-while loop, continue jumps to the loop test, so a read of -1
                        // ends the loop. If no output stream was created, the bytes are read and
                        // discarded.
                        do {
                            writeCount = inputStream.read(buffer)
                            if (writeCount == -1 || outputStream == null) {
                                continue
                            }
                            outputStream.write(buffer, 0, writeCount)
                        } while (writeCount != -1)
                        outputStream?.close()
                        document.uri = fileName
                        val dsDb = DSMDomain.getInstance().docusignDb
                        val envelopeDao = dsDb?.envelopeDao()
                        val envelopeStatus = EnvelopeStatus.getStatus(envelope.status.toString())
                        // true updates the existing row and false inserts a new one. Both pass
                        // only the status, server-id flag, combined uri, id, brand and stamping,
                        // so the other columns take DbEnvelope's defaults. The status string is
                        // mapped through EnvelopeStatus.getStatus, and envelopeIdStamping is
                        // parsed with toBoolean.
                        if (update != null) {
                            when (update) {
                                true -> envelopeDao?.updateEnvelope(
                                    DbEnvelope(
                                        status = envelopeStatus,
                                        hasServerAssignedId = true,
                                        documentsCombinedUri = document.uri,
                                        envelopeId = envelope.envelopeId,
                                        brandId = envelope.brandId,
                                        envelopeIdStamping = envelope.envelopeIdStamping?.toBoolean()
                                    )
                                )
                                false -> envelopeDao?.insertEnvelope(
                                    DbEnvelope(
                                        status = envelopeStatus,
                                        hasServerAssignedId = true,
                                        documentsCombinedUri = document.uri,
                                        envelopeId = envelope.envelopeId,
                                        brandId = envelope.brandId,
                                        envelopeIdStamping = envelope.envelopeIdStamping?.toBoolean()
                                    )
                                )
                            }
                        }
                        // The path is emitted before the finally block closes the streams.
                        emitter.onSuccess(fileName)
                    } else {
                        DSMLog.e(TAG, TemplateRepository.ERROR_DOCUMENT_CACHE_DIR_NULL)
                        emitter.onError(
                            DSEnvelopeException(
                                "31",
                                TemplateRepository.ERROR_DOCUMENT_CACHE_DIR_NULL
                            )
                        )
                    }
                } catch (e: Exception) {
                    // The exception is kept and handled in finally, so the streams are closed
                    // whether or not writing failed. Its message, when present, replaces the
                    // default error text.
                    exception = e
                } finally {
                    if (exception != null) {
                        if (exception.message != null) {
                            errorMessage = exception.message as String
                            DSMLog.e(TAG, exception.message.toString())
                        }
                        emitter.onError(
                            DSEnvelopeException(
                                "31",
                                errorMessage
                            )
                        )
                    }
                    // The output stream may already have been closed above; the input stream is
                    // closed here on every path through the try.
                    outputStream?.close()
                    inputStream.close()
                }
            } else {
                DSMLog.e(TAG, TemplateRepository.ERROR_DOCUMENT_INVALID_TYPE)
                emitter.onError(
                    DSEnvelopeException(
                        "31",
                        TemplateRepository.ERROR_DOCUMENT_INVALID_TYPE
                    )
                )
            }
        }
    }

    // Downloads the completed envelope combined document.
    fun getCompletedEnvelopeCombinedDocumentSingle(
        envelopeId: String,
        update: Boolean
    ): Single<String> {
        // Fetches the lite envelope first and downloads the combined document only when its status
        // equals COMPLETED ignoring case, such as "completed" or "Completed". Any other status
        // fails with a DSEnvelopeException.
        return getEnvelopeLiteSingle(envelopeId)
            .flatMap { envelope ->
                if (EnvelopeStatus.COMPLETED.toString().equals(envelope.status, true)) {
                    downloadEnvelopeCombinedDocumentSingle(envelope, update)
                } else {
                    Single.error<String>(DSEnvelopeException("31", "Envelope is not completed"))
                }
            }
    }

    /**
     * Uploads a signature image for one recipient. Completion and errors reach the emitter through
     * RecipientSignatureObserver, and setup failures become a DSEnvelopeException with code "33".
     */
    fun setRecipientSignature(
        envelopeId: String,
        recipientId: String,
        image: Bitmap
    ): Completable {
        return Completable.create { emitter: CompletableEmitter ->
            try {
                val loggedInUser = AuthUtils.getAuthUser().user
                EnvelopeCustomService()
                    .setRecipientSignatureImage(loggedInUser.accountId, envelopeId, recipientId, image)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.trampoline())
                    .subscribe(
                        RecipientSignatureObserver(
                            emitter,
                            this
                        )
                    )
            } catch (e: Exception) {
                DSMLog.e(TAG, "Error while uploading recipient initials image: $e")
                emitter.onError(DSEnvelopeException("33", e.message))
            }
        }
    }

    /**
     * Uploads an initials image. An upload error is wrapped as a DSEnvelopeException with code
     * "34", which keeps only the error's message.
     */
    fun setRecipientInitials(
        envelopeId: String,
        recipientId: String,
        image: Bitmap
    ): Completable {
        return Completable.create { emitter: CompletableEmitter ->
            try {
                val loggedInUser = AuthUtils.getAuthUser().user
                EnvelopeCustomService()
                    .setRecipientInitialsImage(loggedInUser.accountId, envelopeId, recipientId, image)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.trampoline())
                    .subscribeWith(object : DisposableCompletableObserver() {
                        override fun onComplete() {
                            emitter.onComplete()
                        }

                        override fun onError(e: Throwable) {
                            emitter.onError(
                                DSEnvelopeException(
                                    "34",
                                    e.message
                                )
                            )
                        }
                    })
            } catch (e: Exception) {
                DSMLog.e(TAG, "Error while uploading recipient initials image: $e")
                emitter.onError(DSEnvelopeException("34", e.message))
            }
        }
    }

    /**
     * Fetches a recipient's stored signature and emits it as a UserSignature. Request errors and
     * setup errors both become code "35".
     */
    fun getRecipientSignature(envelopeId: String, recipientId: String): Single<UserSignature> {
        return Single.create { emitter: SingleEmitter<UserSignature> ->
            try {
                val loggedInUser = AuthUtils.getAuthUser().user
                EnvelopeService()
                    .getRecipientSignature(loggedInUser.accountId, envelopeId, recipientId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.trampoline())
                    .subscribe({ signature -> emitter.onSuccess(signature) }
                    ) { throwable: Throwable ->
                        emitter.onError(
                            DSEnvelopeException(
                                "35",
                                throwable.message
                            )
                        )
                    }
            } catch (e: Exception) {
                DSMLog.e(TAG, "Error while retrieving recipient signature: $e")
                emitter.onError(DSEnvelopeException("35", e.message))
            }
        }
    }

    /**
     * Writes the envelope row (marked DOWNLOADING), the recipients with tabs and the custom fields
     * immediately on the calling thread, before any subscription. Only the document download waits
     * for subscription; it emits the envelope once a download Single has succeeded for every
     * document.
     */
    fun cacheEnvelopeForOfflineSigning(envelope: Envelope): Single<Envelope?> {
        cacheDSEnvelopeFromApi(envelope, true)
        cacheDSEnvelopeRecipients(envelope.recipients, envelope.envelopeId)
        cacheDSCustomFields(envelope.customFields, envelope.envelopeId)
        return Single.create { emitter -> cacheAllEnvelopeDocumentsFromApi(envelope, emitter) }
    }

    /**
     * Downloads the consumer disclosure of each recipient eligible for offline signing and emits
     * the envelope once every download has succeeded.
     */
    fun cacheAllEligibleRecipientsConsumerDisclosureForOfflineSigning(envelope: Envelope): Single<Envelope?> {
        return Single.create { emitter -> cacheConsumerDisclosureForEligibleRecipients(envelope, emitter) }
    }

    /**
     * An envelope without documents is marked FAILED and fails at once.
     */
    private fun cacheAllEnvelopeDocumentsFromApi(envelope: Envelope, emitter: SingleEmitter<Envelope?>) {
        val documents = envelope.documents
        if (documents.isNullOrEmpty()) {
            updateDbEnvelopeDownloadStatus(envelope, DownloadStatus.FAILED)
            emitter.onError(DSEnvelopeException("700", "No documents are found in the envelope for Offline Signing"))
        } else {
            // parallel(1) creates a single rail, so documents are fetched one at a time on an io
            // thread, each blocking until its download Single finishes. The first failure ends the
            // stream, marks the envelope's download status FAILED and emits a DSEnvelopeException
            // with code "700".
            Flowable.fromIterable(documents)
                .parallel(1)
                .runOn(Schedulers.io())
                .map {
                    DSMLog.d(
                        TAG, "Downloading document with " +
                                "envelope: ${envelope.envelopeId} document: ${it.documentId}"
                    )
                    // blockingGet rethrows the download's error, which is what ends the stream.
                    cacheDocumentSingle(envelope, it).blockingGet()
                }
                .sequential()
                .toList()
                .observeOn(Schedulers.trampoline())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        DSMLog.d(TAG, "Envelope documents downloaded successfully")
                        emitter.onSuccess(envelope)
                    },
                    { throwable: Throwable? ->
                        DSMLog.e(
                            TAG, "Exception while downloading Envelope documents " +
                                throwable?.message
                        )
                        updateDbEnvelopeDownloadStatus(envelope, DownloadStatus.FAILED)
                        emitter.onError(
                            DSEnvelopeException(
                                "700",
                                throwable?.message
                            )
                        )
                    }
                )
        }
    }

    /**
     * Downloads one document. The response and any error go to CacheDocumentObserver together with
     * the envelope, the authenticated user and the DSDocument.
     */
    private fun cacheDocumentSingle(envelope: Envelope, dsDocument: DSDocument): Single<String> {
        return Single.create { emitter: SingleEmitter<String> ->
            try {
                val documentsService = EnvelopeDocumentsService()
                val authUser = AuthUtils.getAuthUser()

                documentsService
                    .getEnvelopeDocument(
                        authUser.user.accountId, envelope.envelopeId,
                        dsDocument.documentId
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.trampoline())
                    .subscribe(
                        CacheDocumentObserver(
                            emitter,
                            envelope,
                            authUser,
                            dsDocument,
                            this
                        )
                    )
            } catch (e: Exception) {
                DSMLog.e(TAG, "Error while downloading envelope document $e")
                emitter.onError(
                    DSEnvelopeException(
                        "700",
                        "Error in downloading envelope document ${e.message}"
                    )
                )
            }
        }
    }

    /**
     * Writes a downloaded document to
     * "<filesDir>/<accountId>/<templateId>/<documentId>/<name>.<type>" and inserts a document row
     * for the envelope. Nothing is written for a null stream or a non-pdf type; both cases are
     * only logged.
     */
    internal fun cacheEnvelopeDocument(
        envelopeId: String,
        document: Document
    ) {
        val context = DSMCore.getInstance().context
        val inputStream = document.byteStream
        if (inputStream == null) {
            DSMLog.e(TAG, TemplateRepository.ERROR_DOCUMENT_NO_DATA)
            return
        } else if (document.type != "pdf") {
            DSMLog.e(TAG, "${TemplateRepository.ERROR_DOCUMENT_INVALID_TYPE} - ${document.type}")
            return
        }
        var outputStream: FileOutputStream? = null
        try {
            val cacheFilePath = context.filesDir?.absolutePath
            if (cacheFilePath == null) {
                DSMLog.e(TAG, "${TemplateRepository.ERROR_DOCUMENT_CACHE_DIR_NULL}.")
            } else {
                try {
                    // Example: account "a1", template "t1", document "2" and name "Contract" give
                    // ".../a1/t1/2/Contract.pdf". The documentId folder keeps same-named documents
                    // of one envelope in separate files, unlike the combined-document path.
                    val fileName = "$cacheFilePath/" +
                        "${document.accountId}/${document.templateId}/${document.documentId}/" +
                        "${document.name}.${document.type}"
                    val file = File(fileName)
                    file.delete()
                    file.parentFile?.mkdirs()
                    if (PdfUtils.isPDFValid(file)) {
                        file.createNewFile()
                        outputStream = FileOutputStream(file)
                    } else {
                        val sharedPreferences = DSISharedPreferences(context)
                        if (sharedPreferences.isFileEncryptionEnabled) {
                            val secureFile = DSMSecureFile.Builder(context, file).build()
                            outputStream = secureFile.getFileOutputStream()
                        } else {
                            file.createNewFile()
                            outputStream = FileOutputStream(file)
                        }
                    }
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    var writeCount: Int
                    do {
                        writeCount = inputStream.read(buffer)
                        // Uses the same loop as getDocumentFromInputStreamSingle: a read of -1
                        // ends it, and with no output stream the bytes are discarded.
                        if (writeCount == -1 || outputStream == null) {
                            continue
                        }
                        outputStream.write(buffer, 0, writeCount)
                    } while (writeCount != -1)
                    outputStream?.flush()
                    // The uri is set only after the whole stream has been written and flushed; a
                    // write error is logged and skips this assignment.
                    document.uri = fileName
                } catch (e: Exception) {
                    // Errors are only logged, not rethrown
                    if (e.message != null) {
                        DSMLog.e(TAG, e.message.toString())
                    }
                }
            }
        } finally {
            // Both streams are closed once writing ends or fails.
            outputStream?.close()
            inputStream.close()
        }
        val uri = document.uri
        // A row is inserted only when document.uri is non-null after the write; a null size is
        // stored as 0.
        if (uri != null) {
            val dsDb = DSMDomain.getInstance().docusignDb
            val envelopeDocumentDao = dsDb?.envelopeDocumentDao()
            val dbEnvelopeDocument = DbEnvelopeDocument(
                documentPdfBytes = null,
                uri = uri,
                documentId = document.documentId,
                name = document.name,
                order = document.order,
                pages = document.pages,
                envelopeId = envelopeId,
                id = 0,
                type = null,
                size = document.size ?: 0
            )
            envelopeDocumentDao?.insertDocument(dbEnvelopeDocument)
        }
    }

    /**
     * Takes the first element of EnvelopeDto's eligibility result as the recipients to process and
     * downloads their disclosures one at a time, as with the documents. Any failure, including one
     * thrown before the stream starts, marks the envelope FAILED and emits code "703".
     */
    private fun cacheConsumerDisclosureForEligibleRecipients(envelope: Envelope, emitter: SingleEmitter<Envelope?>) {
        try {
            val authUser = AuthUtils.getAuthUser()
            val recipients = EnvelopeDto().areRecipientsEligibleForOfflineSigning(envelope, authUser.user).first

            Flowable.fromIterable(recipients)
                .parallel(1)
                .runOn(Schedulers.io())
                .map {
                    DSMLog.d(TAG, "Downloading consumerDisclosure with " +
                        "envelope: ${envelope.envelopeId} document: ${it.recipientId}")
                    cacheRecipientConsumerDisclosureSingle(envelope, it).blockingGet()
                }
                .sequential()
                .toList()
                .observeOn(Schedulers.trampoline())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        DSMLog.d(TAG, "Envelope Recipients Consumer Disclosure downloaded successfully")
                        emitter.onSuccess(envelope)
                    },
                    { throwable: Throwable? ->
                        DSMLog.e(TAG, "Exception while downloading Envelope Recipient's Consumer Disclosure " + throwable?.message)
                        updateDbEnvelopeDownloadStatus(envelope, DownloadStatus.FAILED)
                        emitter.onError(
                            DSEnvelopeException(
                                "703",
                                throwable?.message
                            )
                        )
                    }
                )
        } catch (e: Exception) {
            DSMLog.e(TAG, "Error while downloading recipient consumer disclosure $e")
            updateDbEnvelopeDownloadStatus(envelope, DownloadStatus.FAILED)
            emitter.onError(DSEnvelopeException(
                "703", "Error while downloading recipient consumer disclosure $e")
            )
        }
    }

    /**
     * Requests one recipient's consumer disclosure. CacheRecipientConsumerDisclosureObserver
     * receives the response together with the recipient, this repository, the envelope and the
     * emitter.
     */
    private fun cacheRecipientConsumerDisclosureSingle(envelope: Envelope, dsEnvelopeRecipient: DSEnvelopeRecipient): Single<String> {
        return Single.create { emitter: SingleEmitter<String> ->
            try {
                val authUser = AuthUtils.getAuthUser()
                val envelopeService = EnvelopeService()

                envelopeService
                    .getRecipientConsumerDisclosure(
                        authUser.user.accountId, envelope.envelopeId,
                        dsEnvelopeRecipient.recipientId,
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.trampoline())
                    .subscribe(CacheRecipientConsumerDisclosureObserver(dsEnvelopeRecipient, this, envelope, emitter))
            } catch (e: Exception) {
                DSMLog.e(TAG, "Error while downloading recipient consumer disclosure $e")
                emitter.onError(DSEnvelopeException(
                    "703", "Error while downloading recipient consumer disclosure ${e.message}")
                )
            }
        }
    }

    /**
     * The three IDisposableHandler methods pass their arguments to the delegate unchanged and
     * return its results.
     */
    override fun addDisposableToCompositeDisposable(disposable: Disposable) =
        delegate.addDisposableToCompositeDisposable(disposable)

    override fun clearAllDisposables() =
        delegate.clearAllDisposables()

    override fun removeDisposableFromCompositeDisposable(disposable: Disposable): Boolean =
        delegate.removeDisposableFromCompositeDisposable(disposable)
}
