/*
 * Stores a template definition in the local Room database and downloads its documents to app
 * storage, and reads cached templates back as RxJava Singles. cacheTemplate first inserts the
 * template row, the recipients with their tabs and list items, and the custom fields on the
 * calling thread. The Single it returns then downloads every document in parallel on io threads,
 * writes each one to a file under filesDir and records it. Failures from every step go into
 * errorDetailsList and cacheStatus, are joined by getErrorDetails, and mark the template row
 * ERROR. Reading rebuilds a DSTemplateDefinition table by table through TemplateDefinitionDto, and
 * deletion removes child rows before the template row.
 */
package com.dalvoza.androidsdk.domain.db.repository

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.disposables.CompositeDisposableHandler
import com.dalvoza.androidsdk.core.disposables.IDisposableHandler
import com.dalvoza.androidsdk.core.security.DSMSecureFile
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.domain.db.models.DbTemplate
import com.dalvoza.androidsdk.domain.db.models.DbTemplateCustomFields
import com.dalvoza.androidsdk.domain.db.models.DbTemplateDocument
import com.dalvoza.androidsdk.domain.db.models.DbTemplateRecipient
import com.dalvoza.androidsdk.domain.db.models.DbTemplateTab
import com.dalvoza.androidsdk.domain.db.models.DbTemplateTabListItem
import com.dalvoza.androidsdk.domain.dto.TemplateDefinitionDto
import com.dalvoza.androidsdk.domain.models.Document
import com.dalvoza.androidsdk.domain.models.TemplateCacheStatus
import com.dalvoza.androidsdk.domain.rest.service.TemplateDocumentsService
import com.dalvoza.androidsdk.domain.util.AuthUtils
import com.dalvoza.androidsdk.domain.util.CustomFieldType
import com.dalvoza.androidsdk.dsmodels.DSCacheable
import com.dalvoza.androidsdk.dsmodels.DSCustomFields
import com.dalvoza.androidsdk.dsmodels.DSDocument
import com.dalvoza.androidsdk.dsmodels.DSListCustomField
import com.dalvoza.androidsdk.dsmodels.DSTab
import com.dalvoza.androidsdk.dsmodels.DSTabListItem
import com.dalvoza.androidsdk.dsmodels.DSTabType
import com.dalvoza.androidsdk.dsmodels.DSTemplate
import com.dalvoza.androidsdk.dsmodels.DSTemplateDefinition
import com.dalvoza.androidsdk.dsmodels.DSTemplateRecipient
import com.dalvoza.androidsdk.dsmodels.DSTextCustomField
import com.dalvoza.androidsdk.exceptions.DSTemplateException
import com.dalvoza.androidsdk.util.DSListFilter
import com.dalvoza.androidsdk.util.DownloadStatus
import com.dalvoza.androidsdk.util.PdfUtils

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CopyOnWriteArrayList

import androidx.room.EmptyResultSetException

import okhttp3.ResponseBody

/**
 * [TemplateRepository] provides caching of a template to database as well as methods for
 * loading a cached template from database.
 */
class TemplateRepository : IDisposableHandler by CompositeDisposableHandler() {

    /**
     * Shared by every cacheTemplate call on this instance. Failure paths set isCached to false and
     * store the joined messages here, and the exceptions this class emits are built from its
     * errorDetails.
     */
    internal var cacheStatus: TemplateCacheStatus = TemplateCacheStatus()
    /**
     * Failure messages from each download and file step are collected here, from several io
     * threads at once. getErrorDetails folds them into cacheStatus.errorDetails.
     */
    internal val errorDetailsList: MutableList<String> = CopyOnWriteArrayList()

    /**
     * cacheTemplate caches the [DSTemplateDefinition] to the Docusign internal database as [DSTemplate].
     *
     * @param template the [DSTemplateDefinition] to be cached.
     */
    fun cacheTemplate(template: DSTemplateDefinition): Single<DSTemplate> {
        // A definition flagged as not cacheable stops here, before any database write. Its own
        // error details become the cache status, and the returned Single fails with them when
        // subscribed.
        if (!template.cacheable.isCacheable) {
            cacheStatus.setCacheStatus(
                false, template.cacheable.errorDetails
            )
            return Single.create {
                it.onError(DSTemplateException(cacheStatus.errorDetails))
            }
        }

        // These three inserts run at once on the calling thread, before the Single is returned.
        // The template row is written as DOWNLOADED here and is switched to ERROR only if the
        // document step later fails.
        cacheDSTemplate(template)

        cacheDSRecipients(template)

        // Custom fields are written independently of recipients. When the database reference is
        // missing, each helper returns without writing.
        cacheDSCustomFields(template)

        // Document downloads start only when the returned Single is subscribed. It succeeds or
        // fails once all documents have been handled.
        return Single.create {
            cacheAllDocumentsConcurrently(template, it)
        }
    }

    /**
     * Called on each document-level failure path, so the template row, already stored as
     * DOWNLOADED, ends up as ERROR. getCachedTemplateSingle rejects such rows by default, and
     * getDownloadedTemplatesSingle leaves them out.
     */
    private fun updateTemplateWithErrorStatus(templateId: String) {
        val docusignDb = DSMDomain.getInstance().docusignDb ?: return
        docusignDb.templateDao().updateTemplateWithDowloadStatus(templateId, DownloadStatus.ERROR)
    }

    /**
     * Appends the collected messages to whatever errorDetails already holds, joined by single
     * spaces with none after the last. For example, with errorDetails "X" and messages "a" and
     * "b", the result is "Xa b".
     */
    private fun getErrorDetails(): String {
        errorDetailsList.forEachIndexed { index, detail ->
            cacheStatus.errorDetails =
                cacheStatus.errorDetails.plus(if (index != errorDetailsList.size - 1) "$detail " else detail)
        }

        return cacheStatus.errorDetails
    }

    /**
     * Maps the definition's top-level fields onto one DbTemplate row. lastModified is stored as
     * createdDateTime, and the status starts as DOWNLOADED before any document is fetched.
     */
    private fun cacheDSTemplate(template: DSTemplateDefinition) {
        val docusignDb = DSMDomain.getInstance().docusignDb ?: return

        val dbTemplate = DbTemplate(
            templateId = template.templateId,
            description = template.description,
            downloadStatus = DownloadStatus.DOWNLOADED,
            emailBlurb = template.emailBlurb,
            emailSubject = template.emailSubject,
            createdDateTime = template.lastModified,
            name = template.name,
            pageCount = template.pageCount,
            uri = template.uri,
            brandId = template.brandId
        )

        docusignDb.templateDao().insertTemplate(dbTemplate)
    }

    /**
     * Writes one DbTemplateTab row per tab of a single recipient, plus one DbTemplateTabListItem
     * row per item of each LIST tab. A null or empty tab list writes nothing.
     */
    private fun cacheDSTabs(template: DSTemplateDefinition, dsTabs: List<DSTab>?) {
        if (dsTabs.isNullOrEmpty()) {
            return
        }

        val docusignDb = DSMDomain.getInstance().docusignDb ?: return

        // A null tabId is stored as the same fallback string in the tab row and in its list items'
        // templateTabTabId, so the two keep the same value.
        dsTabs.forEach { dsTab ->
            val dbTemplateTab = DbTemplateTab(
                documentId = dsTab.documentId,
                recipientId = dsTab.recipientId,
                templateId = template.templateId,
                xPosition = dsTab.xPosition,
                yPosition = dsTab.yPosition,
                height = dsTab.height,
                width = dsTab.width,
                type = dsTab.type,
                tabId = dsTab.tabId ?: "",
                tabLabel = dsTab.tabLabel,
                pageNumber = dsTab.pageNumber,
                name = dsTab.name,
                isOptional = dsTab.optional,
                groupName = dsTab.groupName,
                isLocked = dsTab.locked,
                validationMessage = dsTab.validationMessage,
                value = dsTab.value,
                dsStampType = dsTab.dsStampType,
                maxLength = dsTab.maxLength,
                scaleValue = dsTab.scaleValue,
                disableAutoSize = dsTab.disableAutoSize,
                font = dsTab.font,
                fontColor = dsTab.fontColor,
                fontSize = dsTab.fontSize,
                anchorString = dsTab.anchorString,
                anchorUnits = dsTab.anchorUnits,
                anchorXOffset = dsTab.anchorXOffset,
                anchorYOffset = dsTab.anchorYOffset,
                anchorIgnoreIfNotPresent = dsTab.anchorIgnoreIfNotPresent,
                anchorCaseSensitive = dsTab.anchorCaseSensitive,
                groupLabel = dsTab.groupLabel,
                minimumRequired = dsTab.minimumRequired,
                maximumAllowed = dsTab.maximumAllowed,
                groupRule = dsTab.groupRule,
                tabGroupLabel = dsTab.tabGroupLabel,
                tooltip = dsTab.tooltip,
            )

            docusignDb.templateTabDao().insertTab(dbTemplateTab)

            val dsListItems = dsTab.listItems
            // List items are stored only for tabs of type LIST; items attached to any other tab
            // type are not written.
            if (dsTab.type == DSTabType.LIST && !dsListItems.isNullOrEmpty()) {
                for (dsListItem in dsListItems) {
                    val dbTemplateTabListItem = DbTemplateTabListItem(
                        templateId = template.templateId,
                        templateTabTabId = dsTab.tabId ?: "",
                        text = dsListItem.text,
                        value = dsListItem.value,
                        isSelected = dsListItem.selected
                    )
                    docusignDb.templateTabListItemDao().insertTabListItem(dbTemplateTabListItem)
                }
            }
        }
    }

    /**
     * For each recipient, its tabs are inserted first and then its DbTemplateRecipient row.
     * Nothing is written when the database is missing or the recipient list is null or empty.
     */
    private fun cacheDSRecipients(template: DSTemplateDefinition) {
        val dsRecipients = template.recipients
        val docusignDb = DSMDomain.getInstance().docusignDb ?: return

        if (dsRecipients.isNullOrEmpty()) {
            return
        }

        dsRecipients.forEach { dsRecipient ->
            cacheDSTabs(template, dsRecipient.tabs)
            val dbTemplateRecipient = DbTemplateRecipient(
                templateId = template.templateId,
                recipientId = dsRecipient.recipientId,
                hostEmail = dsRecipient.hostEmail,
                email = dsRecipient.email,
                hostName = dsRecipient.hostName,
                signerName = dsRecipient.signerName,
                roleName = dsRecipient.roleName,
                routingOrder = dsRecipient.routingOrder,
                status = dsRecipient.status,
                type = dsRecipient.type,
                emailBody = dsRecipient.emailBody,
                emailSubject = dsRecipient.emailSubject,
                emailSupportedLanguage = dsRecipient.emailSupportedLanguage
            )

            docusignDb.templateRecipientDao().insertRecipient(dbTemplateRecipient)
        }
    }

    /**
     * Ends the given emitter once on each path. It fails with ERROR_TEMPLATE_NO_DOCUMENTS when
     * there is nothing to download, and succeeds with a DSTemplate holding only the id and name
     * when every document is cached. It fails with the joined error details when any document
     * fails.
     */
    private fun cacheAllDocumentsConcurrently(
        template: DSTemplateDefinition,
        subscriber: SingleEmitter<DSTemplate>
    ) {
        val documentList = template.documents
        // A template without documents counts as a failed cache: the message is recorded, the row
        // is marked ERROR and the emitter fails.
        if (documentList.isNullOrEmpty()) {
            cacheStatus.isCached = false
            errorDetailsList.add(ERROR_TEMPLATE_NO_DOCUMENTS)
            DSMLog.d(
                TAG,
                "Template documents are either null or empty"
            )
            cacheStatus.setCacheStatus(cacheStatus.isCached, getErrorDetails())
            updateTemplateWithErrorStatus(template.templateId)
            // The exception carries the joined details, which at this point include
            // ERROR_TEMPLATE_NO_DOCUMENTS.
            subscriber.onError(DSTemplateException(cacheStatus.errorDetails))
            return
        }

        // parallel(DOCUMENTS_TO_DOWNLOAD_IN_BATCH) spreads the documents over five rails on io
        // threads. Each rail blocks on one download at a time, so at most five are in flight.
        // sequential().toList() waits for every rail, and the first failing document sends the
        // whole flow to the error callback.
        Flowable.fromIterable(documentList)
            .parallel(DOCUMENTS_TO_DOWNLOAD_IN_BATCH)
            .runOn(Schedulers.io())
            .map { dsDocument ->
                DSMLog.d(
                    TAG,
                    "Downloading document with template: ${template.templateId} document: ${dsDocument.documentId}"
                )
                //Download files
                cacheDocumentSingle(template, dsDocument).blockingGet()
            }
            .sequential()
            .toList()
            .observeOn(Schedulers.trampoline())
            .subscribeOn(Schedulers.io())
            .subscribe({
                DSMLog.d(
                    TAG,
                    "Template documents downloaded successfully"
                )

                // The result carries only the id and name; the full cached definition can be read
                // back with getCachedTemplateSingle.
                val cachedDSTemplate = DSTemplate(
                    templateId = template.templateId,
                    name = template.name
                )
                subscriber.onSuccess(cachedDSTemplate)
            }, {
                // Joins every message gathered so far, across all rails, into cacheStatus before
                // failing. The exception therefore lists each recorded document error, not only
                // the one that ended the flow.
                cacheStatus.isCached = false
                cacheStatus.setCacheStatus(
                    cacheStatus.isCached,
                    getErrorDetails()
                )
                DSMLog.e(
                    TAG,
                    "Exception while downloading Template documents ${cacheStatus.errorDetails}"
                )
                //Mark the template as failed in the database
                updateTemplateWithErrorStatus(template.templateId)
                subscriber.onError(DSTemplateException(cacheStatus.errorDetails))
            })
    }

    /**
     * Wraps one document download as a Single that a parallel rail blocks on. It emits the
     * document id once the file is written and recorded, and errors otherwise. Error messages go
     * into errorDetailsList, but the exception emitted here carries cacheStatus.errorDetails as it
     * stands. That value gains the new messages only when getErrorDetails runs in
     * cacheAllDocumentsConcurrently.
     */
    private fun cacheDocumentSingle(
        template: DSTemplateDefinition,
        dsDocument: DSDocument
    ): Single<String> {
        // Single.create runs this block on each subscription, so every blockingGet starts its own
        // request.
        return Single.create { emitter ->
            try {
                // Any exception from reading the user or starting the request is caught at the end
                // of this block. Its message is recorded, and the Single fails.
                val user = AuthUtils.getAuthUser().user
                val localSubscriber: SingleObserver<ResponseBody> =
                    object : SingleObserver<ResponseBody> {
                        var templateDocumentDisposable: Disposable? = null
                        override fun onSubscribe(templateDocumentDisposable: Disposable) {
                            this.templateDocumentDisposable = templateDocumentDisposable
                            // Registering the request with the composite handler means that
                            // disposing the handler also disposes downloads still running. Both
                            // callbacks remove the request again once it ends.
                            addDisposableToCompositeDisposable(templateDocumentDisposable)
                        }

                        override fun onSuccess(
                            documentData: ResponseBody
                        ) {
                            templateDocumentDisposable?.let { removeDisposableFromCompositeDisposable(it) }
                            // The stream is handed to cacheDocument, which reads it to the end and
                            // closes it. type is the content-type subtype, so an application/pdf
                            // response gives "pdf", the only type cacheDocument accepts.
                            val byteStream = documentData.byteStream()

                            // cacheDocument reports its own failures (no data, wrong type, bad
                            // path, I/O) through cacheStatus and errorDetailsList and leaves the
                            // uri unset; the emitter below then fails the template.
                            val documentToCache = Document(
                                templateId = template.templateId,
                                accountId = user.accountId,
                                uri = null,
                                documentId = dsDocument.documentId,
                                name = dsDocument.name,
                                type = documentData.contentType()?.subtype(),
                                pages = dsDocument.pages ?: 0,
                                order = dsDocument.order ?: 0,
                                byteStream = byteStream,
                                size = documentData.contentLength()

                            )

                            //Create a file
                            cacheDocument(documentToCache)

                            // cacheDocument sets uri only after the whole file is written, so a
                            // null uri here is how any of its failures is detected.
                            if (documentToCache.uri == null) {
                                emitter.onError(DSTemplateException(cacheStatus.errorDetails))
                            } else {
                                //If it succeeded then we pass it back
                                emitter.onSuccess(dsDocument.documentId)
                            }
                        }

                        override fun onError(exception: Throwable) {
                            templateDocumentDisposable?.let {
                                removeDisposableFromCompositeDisposable(
                                    it
                                )
                            }
                            // The message of a network error goes into errorDetailsList. An
                            // exception without a message adds nothing but still fails the Single.
                            exception.message?.let { errorDetailsList.add(it) }
                            DSMLog.e(TAG, exception)
                            //If it failed then we'll emit an error and get the error details of the current response
                            emitter.onError(DSTemplateException(cacheStatus.errorDetails))
                        }
                    }

                // Call getTemplateDocument(accountId, templateId, documentId)
                TemplateDocumentsService().getTemplateDocument(
                    user.accountId,
                    template.templateId,
                    dsDocument.documentId
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.trampoline())
                    .subscribe(localSubscriber)
            } catch (exception: Exception) {
                exception.message?.let { errorDetailsList.add(it) }
                DSMLog.e(TAG, "Error while downloading template document $exception")
                //If it failed then we'll emit an error and get the error details of the current response
                emitter.onError(DSTemplateException(cacheStatus.errorDetails))
            }
        }
    }

    /**
     * Caches the [Document] to the device file system and records it in the database.
     */
    internal fun cacheDocument(document: Document) {

        // Failures never propagate out of this method. Each one sets cacheStatus.isCached to false
        // and adds a message to errorDetailsList, and the caller detects them by document.uri
        // staying null.
        val applicationContext = DSMCore.getInstance().context

        val byteStream = document.byteStream

        if (byteStream == null) {
            cacheStatus.isCached = false
            errorDetailsList.add(ERROR_DOCUMENT_NO_DATA)
            DSMLog.e(TAG, ERROR_DOCUMENT_NO_DATA)
            return
        }

        // The type is compared exactly with lowercase "pdf". Any other type, or a null type,
        // closes the stream unread and stops.
        if (document.type != "pdf") {
            cacheStatus.isCached = false
            errorDetailsList.add("$ERROR_DOCUMENT_INVALID_TYPE - Document type: ${document.type}")
            DSMLog.e(TAG, "$ERROR_DOCUMENT_INVALID_TYPE - ${document.type}")
            byteStream.close()
            return
        }

        var outputStream: FileOutputStream? = null
        try {
            // Files go under the app's private filesDir.
            val cacheDirPath = applicationContext.filesDir?.absolutePath

            if (cacheDirPath != null) {
                // The path layout is filesDir/accountId/templateId/documentId/name.type. For
                // example, document 3 named Contract in template tpl of account acc is stored at
                // .../acc/tpl/3/Contract.pdf.
                val pathName =
                    "$cacheDirPath/${document.accountId}/${document.templateId}/${document.documentId}/${document.name}.${document.type}"
                val pathToDelete = File(pathName)
                // Canonical paths resolve any .. segments in the name parts. A document name such
                // as ../../x is therefore rejected with ERROR_DOCUMENT_INVALID_PATH, through the
                // catch below, before anything is deleted or written.
                if (!isInsideDirectory(File(cacheDirPath), pathToDelete)) {
                    throw IllegalArgumentException(ERROR_DOCUMENT_INVALID_PATH)
                }
                // Any earlier copy at this path is removed so the new download replaces it. delete
                // returns false without throwing when no file exists.
                pathToDelete.delete()

                //Create parent directories - path up to the file
                val pathToDeleteParent = pathToDelete.parentFile
                pathToDeleteParent?.mkdirs()

                val file = File(pathName)

                // When PdfUtils.isPDFValid accepts the file, it is written as plain bytes.
                // Otherwise it goes through DSMSecureFile if file encryption is enabled in
                // DSISharedPreferences, and is written plainly if it is not.
                if (PdfUtils.isPDFValid(file)) {
                    file.createNewFile()
                    outputStream = FileOutputStream(file)
                } else {
                    val sharedPreferences = DSISharedPreferences(applicationContext)
                    if (sharedPreferences.isFileEncryptionEnabled) {
                        val secureFile =
                            DSMSecureFile.Builder(applicationContext, file).build()
                        outputStream = secureFile.getFileOutputStream()
                    } else {
                        file.createNewFile()
                        outputStream = FileOutputStream(file)
                    }
                }

                // Copies in chunks of DATA_BUFFER_SIZE bytes until read returns -1, writing only
                // the count actually read each time. For example, a 20,000-byte body takes at
                // least three reads of up to 8192 bytes before the final -1.
                val data = ByteArray(DATA_BUFFER_SIZE)
                var readCount: Int

                do {
                    readCount = byteStream.read(data)
                    if (readCount != -1) {
                        outputStream?.write(data, 0, readCount)
                    }
                } while (readCount != -1)

                outputStream?.flush()

                // uri is set last, so it is non-null only when every byte was written and flushed;
                // the catch leaves it null.
                document.uri = pathName
            } else {
                cacheStatus.isCached = false
                errorDetailsList.add(ERROR_DOCUMENT_CACHE_DIR_NULL)
                DSMLog.e(TAG, "$ERROR_DOCUMENT_CACHE_DIR_NULL.")
            }
        } catch (e: Exception) {
            // An exception without a message still marks the cache as failed but adds nothing to
            // the list.
            cacheStatus.isCached = false
            e.message?.let { message: String ->
                errorDetailsList.add(message)
                DSMLog.e(TAG, message)
            }
        } finally {
            // Both streams are closed on every path after the type check, including invalid-path
            // and I/O failures.
            outputStream?.close()
            byteStream.close()
        }

        //Update database with our updated document
        document.uri?.let {
            // When the database is missing, this return leaves cacheDocument and skips the row
            // insert. The written file stays on disk and uri remains set, so the caller still
            // treats the document as cached.
            val docusignDb = DSMDomain.getInstance().docusignDb ?: return
            // A null size is stored as 0.
            val dbTemplateDocument = DbTemplateDocument(
                templateId = document.templateId,
                documentId = document.documentId,
                name = document.name,
                order = document.order,
                pages = document.pages,
                size = document.size ?: 0L,
                uri = it
            )
            docusignDb.templateDocumentDao().insertDocument(dbTemplateDocument)
        }
    }

    /**
     * Tests the prefix on canonical paths with a trailing separator added. A sibling such as
     * /data/files2/x therefore does not pass as inside /data/files, and the base directory does
     * not count as inside itself.
     */
    private fun isInsideDirectory(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalPath
        val filePath = file.canonicalPath
        return filePath.startsWith(basePath + File.separator)
    }

    /**
     * Each list and text custom field becomes one DbTemplateCustomFields row tagged LIST or TEXT,
     * and list items are stored only for list fields. Null customFields or a missing database
     * write nothing.
     */
    private fun cacheDSCustomFields(template: DSTemplateDefinition) {
        val customFields = template.customFields
        val docusignDb = DSMDomain.getInstance().docusignDb ?: return

        if (customFields != null) {
            val listCustomFields = customFields.listCustomFields
            val textCustomFields = customFields.textCustomFields

            if (!listCustomFields.isNullOrEmpty()) {
                listCustomFields.forEach { listCustomField ->

                    val dbTemplateCustomFields = DbTemplateCustomFields(
                        templateId = template.templateId,
                        type = CustomFieldType.LIST,
                        fieldId = listCustomField.fieldId,
                        displayName = listCustomField.name,
                        show = listCustomField.show, required = listCustomField.required,
                        value = listCustomField.value, listItems = listCustomField.listItems
                    )

                    docusignDb.templateCustomFieldsDao().insertCustomFields(dbTemplateCustomFields)
                }
            }

            if (!textCustomFields.isNullOrEmpty()) {
                textCustomFields.forEach { textCustomField ->

                    val dbTemplateCustomFields = DbTemplateCustomFields(
                        templateId = template.templateId,
                        type = CustomFieldType.TEXT,
                        fieldId = textCustomField.fieldId,
                        displayName = textCustomField.name,
                        show = textCustomField.show, required = textCustomField.required,
                        value = textCustomField.value
                    )

                    docusignDb.templateCustomFieldsDao().insertCustomFields(dbTemplateCustomFields)
                }
            }
        }
    }

    /**
     * Returns [Single] on successful retrieval of [DSTemplateDefinition] from database with
     * id as [templateId] and onError on failure to retrieve [DSTemplateDefinition] from database.
     *
     * @param templateId the id of the template to be retrieved.
     */
    fun getCachedTemplateLiteSingle(templateId: String): Single<DSTemplateDefinition>? {
        // Loads only the template row, without recipients, tabs, custom fields or documents, and
        // does not check the download status. Returns null instead of a Single when the database
        // is missing.
        val docusignDb = DSMDomain.getInstance().docusignDb ?: return null

        val templateDao = docusignDb.templateDao()

        // The DAO Single is subscribed inside create without a scheduler, so the query runs on
        // whatever thread subscribes to the returned Single.
        return Single.create<DSTemplateDefinition> { emitter ->
            // getTemplateById
            templateDao.getTemplateById(templateId)
                .subscribe({ dbTemplate ->
                    val templateDefinitionDto = TemplateDefinitionDto()

                    val dsLiteTemplateDefinition =
                        templateDefinitionDto.getDSTemplateDefinitionFromDb(dbTemplate)

                    emitter.onSuccess(dsLiteTemplateDefinition)
                }, { error ->
                    val message = "error retrieving from Template table - ${error.message}"
                    DSMLog.e(TAG, message, error)
                    emitter.onError(error)
                })
        }
    }

    /**
     * Returns [Single] on successful retrieval of [DSTemplateDefinition] from database with
     * id as [templateId] and onError on failure to retrieve [DSTemplateDefinition] from database.
     *
     * @param templateId the id of the template to be retrieved.
     * @param [checkDownloadStatus] Check if the template downloaded status is ERROR
     */
    fun getCachedTemplateSingle(
        templateId: String,
        checkDownloadStatus: Boolean = true
    ): Single<DSTemplateDefinition>? {
        // Returns null when the database or any of the six DAOs is missing. Otherwise the returned
        // Single rebuilds the full definition table by table: template, recipients with tabs and
        // list items, custom fields, documents.
        val docusignDb = DSMDomain.getInstance().docusignDb
        val templateDao = docusignDb?.templateDao()
        val templateRecipientDao = docusignDb?.templateRecipientDao()
        val templateTabDao = docusignDb?.templateTabDao()
        val templateTabListItemDao = docusignDb?.templateTabListItemDao()
        val templateCustomFieldsDao = docusignDb?.templateCustomFieldsDao()
        val templateDocumentDao = docusignDb?.templateDocumentDao()

        return if (templateDao != null && templateRecipientDao != null && templateTabDao != null &&
            templateTabListItemDao != null && templateCustomFieldsDao != null && templateDocumentDao != null
        ) {
            // Each DAO Single is subscribed without a scheduler, and its callbacks write to the
            // local variables. The isError checks and the final onSuccess see those writes only
            // when each Single emits before subscribe returns.
            Single.create<DSTemplateDefinition> { emitter ->
                var isError = false

                // Starts as a bare definition holding only the id and is replaced by the mapped
                // template row when it loads. Later steps fill in recipients, custom fields and
                // documents on it.
                var dsTemplateDefinition =
                    DSTemplateDefinition(templateId = templateId, cacheable = DSCacheable())

                val dsTemplateSingle =
                    templateDao.getTemplateById(templateId)

                dsTemplateSingle.subscribe({ dbTemplate ->
                    if (checkDownloadStatus && dbTemplate.downloadStatus == DownloadStatus.ERROR) {
                        DSMLog.e(TAG, "error in downloading the template")
                        emitter.onError(DSTemplateException("Template downloaded with error"))
                        isError = true
                    } else {
                        val templateDefinitionDto =
                            TemplateDefinitionDto()
                        dsTemplateDefinition =
                            templateDefinitionDto.getDSTemplateDefinitionFromDb(dbTemplate)
                    }
                }, { error ->
                    // if not find any Template, get EmptyResultSetException
                    if (error !is EmptyResultSetException) {
                        // Only errors other than a missing template are logged; both kinds are
                        // passed to the emitter unchanged.
                        val message = "error retrieving from Template table - ${error.message}"
                        DSMLog.e(TAG, message, error)
                    }
                    emitter.onError(error)
                    isError = true
                })

                // Stops before loading child tables once the template step has failed, so no
                // further queries run.
                if (isError) return@create

                templateRecipientDao.getTemplateRecipients(templateId)
                    .subscribe({ templateRecipients ->
                        val dsRecipients = mutableListOf<DSTemplateRecipient>()

                        // Each recipient's tabs are loaded by recipientId and templateId and
                        // attached to that recipient before it is added to the list.
                        templateRecipients.forEach dbTemplateRecipient@{ dbTemplateRecipient ->
                            val dsRecipient =
                                TemplateDefinitionDto().getDSTemplateRecipientFromDb(
                                    dbTemplateRecipient
                                )

                            templateTabDao.getRecipientTabs(
                                dbTemplateRecipient.recipientId,
                                templateId
                            )
                                .subscribe({ dbTemplateTabs ->
                                    val dsTabs = mutableListOf<DSTab>()

                                    // dsListItems is reset for each tab, so a non-LIST tab is
                                    // mapped with null items rather than the items of the previous
                                    // LIST tab.
                                    var dsListItems: List<DSTabListItem>? = null
                                    dbTemplateTabs.forEach dbTemplateTab@{ dbTemplateTab ->
                                        dsListItems = null

                                        if (dbTemplateTab.type == DSTabType.LIST) {
                                            // List items are looked up by the tab's tabIdUuid.
                                            templateTabListItemDao.getTabListItems(
                                                dbTemplateTab.tabIdUuid
                                            )
                                                .subscribe({ dbTabListItems ->
                                                    dsListItems =
                                                        TemplateDefinitionDto().getDSTemplateTabListItemsFromDb(
                                                            dbTabListItems
                                                        )
                                                }, { error ->
                                                    val message =
                                                        "error retrieving from TemplateTabListItem table ${error.message}"
                                                    DSMLog.e(TAG, message, error)
                                                    emitter.onError(error)
                                                    isError = true
                                                })
                                        }
                                        dsTabs.add(
                                            TemplateDefinitionDto().getDSTemplateTabFromDb(
                                                dbTemplateTab,
                                                dsListItems
                                            )
                                        )
                                    }
                                    // The loaded tabs replace whatever tabs the recipient mapping
                                    // produced, even when the query returns none.
                                    dsRecipient.tabs = dsTabs
                                }, { error ->
                                    val message =
                                        "error retrieving from TemplateTab table ${error.message}"
                                    DSMLog.e(TAG, message, error)
                                    emitter.onError(error)
                                    isError = true
                                })
                            dsRecipients.add(dsRecipient)
                            // recipients is assigned inside the loop, so a template with no
                            // recipient rows keeps whatever recipients the mapped template row
                            // produced.
                            dsTemplateDefinition.recipients = dsRecipients
                        }
                    }, { error ->
                        val message =
                            "error retrieving from TemplateRecipient table ${error.message}"
                        DSMLog.e(TAG, message, error)
                        emitter.onError(error)
                        isError = true
                    })

                if (isError) return@create

                templateCustomFieldsDao.getTemplateCustomFields(templateId)
                    .subscribe({ dbTemplateCustomFields ->

                        val textCustomFields = mutableListOf<DSTextCustomField>()
                        val listCustomFields = mutableListOf<DSListCustomField>()

                        // Rows whose type is neither TEXT nor LIST are skipped.
                        dbTemplateCustomFields.forEach { dbTemplateCustomField ->
                            if (dbTemplateCustomField.type == CustomFieldType.TEXT) {
                                val textCustomField =
                                    TemplateDefinitionDto().getDSTemplateTextCustomFieldFromDb(
                                        dbTemplateCustomField
                                    )
                                textCustomFields.add(textCustomField)
                            } else if (dbTemplateCustomField.type == CustomFieldType.LIST) {
                                val listCustomField =
                                    TemplateDefinitionDto().getDSTemplateListCustomFieldFromDb(
                                        dbTemplateCustomField
                                    )

                                listCustomFields.add(listCustomField)
                            }
                        }

                        // customFields is replaced once the query succeeds, even when both lists
                        // are empty. DSCustomFields takes the list fields first and the text
                        // fields second.
                        dsTemplateDefinition.customFields =
                            DSCustomFields(listCustomFields, textCustomFields)

                    }, { error ->
                        val message =
                            "error retrieving from TemplateCustomFields table ${error.message}"
                        DSMLog.e(TAG, message, error)
                        emitter.onError(error)
                        isError = true
                    })

                if (isError) return@create

                // Documents are mapped in the order the DAO returns them.
                templateDocumentDao.getTemplateDocuments(templateId)
                    .subscribe({ dbTemplateDocuments ->
                        val dsDocuments = mutableListOf<DSDocument>()

                        dbTemplateDocuments.forEach { dbTemplateDocument ->
                            val dsDoc =
                                TemplateDefinitionDto().getDSDocumentFromDb(dbTemplateDocument)

                            dsDocuments.add(dsDoc)
                        }
                        dsTemplateDefinition.documents = dsDocuments

                    }, { error ->
                        val message =
                            "error retrieving from TemplateDocuments table ${error.message}"
                        DSMLog.e(TAG, message, error)
                        emitter.onError(error)
                        isError = true
                    })

                if (isError) return@create

                // Reached only when no step set isError. The definition then holds the template
                // fields, recipients with tabs, custom fields and documents.
                emitter.onSuccess(dsTemplateDefinition)
            }
        } else null
    }


    /**
     * Deletes the cached [template] and its related records (recipient tabs, recipients,
     * custom fields and documents) from the database.
     *
     * @param template [DSTemplateDefinition]
     * @return [Single]<[Any]>
     */
    fun removeCachedTemplateSingle(template: DSTemplateDefinition): Single<Any>? {
        // Returns null when the database or any of the five DAOs used here is missing.
        val docusignDb = DSMDomain.getInstance().docusignDb
        val templateDao = docusignDb?.templateDao()
        val templateRecipientDao = docusignDb?.templateRecipientDao()
        val templateTabDao = docusignDb?.templateTabDao()
        val templateCustomFieldsDao = docusignDb?.templateCustomFieldsDao()
        val templateDocumentDao = docusignDb?.templateDocumentDao()

        return if (templateDao != null && templateRecipientDao != null && templateTabDao != null &&
            templateCustomFieldsDao != null && templateDocumentDao != null
        ) {
            Single.create {
                // Deletes child rows before the template row: tabs for each recipient in
                // template.recipients, then recipients, custom fields, documents and finally the
                // template itself. The Single emits true on success.
                try {

                    // Tabs are found only through the recipients held by the given definition.
                    template.recipients?.forEach { dsRecipient ->
                        //Delete RecipientTabs for each Recipient
                        templateTabDao.deleteTemplateRecipientTabs(
                            template.templateId, dsRecipient.recipientId
                        )
                    }

                    //Delete Recipients for each template
                    templateRecipientDao.deleteTemplateRecipients(template.templateId)

                    //Delete Custom Fields for each template
                    templateCustomFieldsDao.deleteTemplateCustomFields(
                        template.templateId
                    )

                    //Delete Documents for each template
                    templateDocumentDao.deleteTemplateDocuments(
                        template.templateId
                    )

                    //Delete the template
                    templateDao.deleteTemplate(template.templateId)

                    //Template was deleted from database without any error
                    it.onSuccess(true)
                } catch (e: Exception) {
                    // Any exception is reported with this fixed message, and the original
                    // exception is not passed on.
                    it.onError(DSTemplateException("Unable to delete template from DB"))
                }
            }
        } else null
    }

    /**
     * Removes the cached template records and its related records contained inside the [templateId].
     * @param templateId the template to be removed from the Docusign internal database.
     */
    fun removeCachedTemplateSingle(templateId: String): Single<Any>? {
        // checkDownloadStatus = false lets templates left in ERROR state by a failed cache be
        // loaded, and therefore removed. A null result, when the database is missing, stays null.
        val templateDefinitionSingle =
            getCachedTemplateSingle(templateId, checkDownloadStatus = false)

        return templateDefinitionSingle?.flatMap { templateDefinition ->
            removeCachedTemplateSingle(templateDefinition)
        }
    }

    /**
     * get the full definitions of downloaded templates [List]<[DSTemplateDefinition]>, limited by
     * [listFilter], from database as a [Single]
     */
    fun getDownloadedTemplatesFullDefinitionSingle(listFilter: DSListFilter): Single<List<DSTemplateDefinition>>? {
        // Returns null without building a Single when the downloaded-template list cannot be
        // obtained.
        val dsTemplateListSingle = getDownloadedTemplatesSingle() ?: run {
            DSMLog.e(TAG, "Error retrieving getDownloadedTemplatesFullDefinitionSingle from DB")
            return null
        }

        // The list and each full definition are observed on the Android main thread. The shared
        // list and counter below are therefore only touched there, one callback at a time.
        return Single.create { emitter ->
            dsTemplateListSingle.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dsTemplateList ->
                    val dsTemplateFullDefinitionList = mutableListOf<DSTemplateDefinition>()
                    // Starts as the number of templates and is decremented for each definition
                    // that fails to load, so the result is emitted when the successes reach the
                    // remaining count. For example, with 10 templates and 2 failures, emission
                    // happens once 8 definitions are in the list.
                    var dsTemplateListSize = dsTemplateList.size

                    // Covers an empty list as well as an out-of-range start; nothing is loaded then.
                    if (listFilter.startPosition >= dsTemplateListSize) {
                        emitter.onSuccess(emptyList())
                        return@subscribe
                    }

                    // Definitions are added in completion order, so paging applies to that order
                    // rather than to the order of the downloaded list.
                    dsTemplateList.forEach { dsTemplate ->
                        val dsTemplateFullDefinitionSingle =
                            getCachedTemplateSingle(dsTemplate.templateId)
                        dsTemplateFullDefinitionSingle?.subscribeOn(Schedulers.io())
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribe({ dsTemplateFullDefinition ->
                                dsTemplateFullDefinitionList.add(dsTemplateFullDefinition)

                                if (dsTemplateListSize == dsTemplateFullDefinitionList.size) {
                                    // Pages over the loaded definitions. With 10 loaded,
                                    // startPosition 4 and count 3 give endPosition 7 and items 4
                                    // to 6; startPosition 8 and count 5 cap endPosition at 10.
                                    val endPosition = if (listFilter.startPosition + listFilter.count <= dsTemplateFullDefinitionList.size) {
                                        listFilter.startPosition + listFilter.count
                                    } else {
                                        dsTemplateFullDefinitionList.size
                                    }

                                    // A start past the loaded definitions (some failed) gives an
                                    // empty list.
                                    emitter.onSuccess(dsTemplateFullDefinitionList.subList(minOf(listFilter.startPosition, endPosition), endPosition))
                                }
                            }, { e ->
                                dsTemplateListSize--
                                DSMLog.e(
                                    TAG,
                                    "Error in Getting Downloaded TemplateDefinition: ${e.message}"
                                )
                                if (dsTemplateListSize == dsTemplateFullDefinitionList.size) {
                                    // Applies the same paging after a failure. With 8 loaded,
                                    // startPosition 9 and count 3 give endPosition 8 and
                                    // subList(8, 8), an empty list.
                                    val endPosition = minOf(listFilter.startPosition + listFilter.count, dsTemplateFullDefinitionList.size)
                                    emitter.onSuccess(dsTemplateFullDefinitionList.subList(minOf(listFilter.startPosition, endPosition), endPosition))
                                }
                            })
                    }
                }, { error ->
                    DSMLog.e(TAG, "Error in Getting Downloaded Templates: ${error.message}")
                    // Only a failure of the downloaded-list query fails the result; a failure to
                    // load a single definition just makes the result smaller.
                    emitter.onError(DSTemplateException(error.message))
                })
        }
    }

    /**
     * get downloaded templates [List]<[DSTemplate]> from database as a [Single]
     */
    fun getDownloadedTemplatesSingle(): Single<List<DSTemplate>>? {
        // Returns null without a database. Otherwise it emits, mapped to DSTemplate, only the
        // templates whose row is DOWNLOADED. That includes templates whose documents are still
        // being fetched, since cacheTemplate writes this status first.
        val docusignDb = DSMDomain.getInstance().docusignDb ?: return null

        val templateDao = docusignDb.templateDao()

        return Single.create<List<DSTemplate>> { emitter ->

            // get downloaded Templates's list
            templateDao.getTemplatesByDownloadStatus(DownloadStatus.DOWNLOADED)
                .subscribe({ dbTemplates ->
                    val dsTemplates: MutableList<DSTemplate> = mutableListOf()

                    // A null result from the DAO yields an empty list instead of an error.
                    dbTemplates?.forEach { dbTemplate ->
                        val dsTemplate =
                            TemplateDefinitionDto().getDSTemplateFromDb(
                                dbTemplate
                            )
                        dsTemplates.add(dsTemplate)
                    }
                    emitter.onSuccess(dsTemplates)
                }, { error ->
                    val message = "Error in retrieving the downloaded templates - ${error.message}"
                    DSMLog.e(TAG, message, error)
                    emitter.onError(error)
                })
        }
    }

    /**
     * ERROR_DOCUMENT_NO_DATA, ERROR_DOCUMENT_CACHE_DIR_NULL and ERROR_TEMPLATE_NO_DOCUMENTS are
     * added to errorDetailsList as written. ERROR_DOCUMENT_INVALID_TYPE gets the document type
     * appended. ERROR_DOCUMENT_INVALID_PATH is the only private one and reaches the list as an
     * exception message.
     */
    companion object {
        const val ERROR_DOCUMENT_NO_DATA = "There is no data in the document"
        const val ERROR_DOCUMENT_CACHE_DIR_NULL = "CacheDirPath is null"
        const val ERROR_DOCUMENT_INVALID_TYPE = "Invalid document type"
        private const val ERROR_DOCUMENT_INVALID_PATH = "Document path is outside the cache directory"
        const val ERROR_TEMPLATE_NO_DOCUMENTS = "There are no documents in the template"
        internal const val TAG = "TemplateRepository"
        /**
         * Read buffer size, in bytes, used when copying each document stream to its file.
         */
        const val DATA_BUFFER_SIZE: Int = 8192
        /**
         * Number of parallel rails in cacheAllDocumentsConcurrently, and therefore the largest
         * number of documents downloaded at once.
         */
        const val DOCUMENTS_TO_DOWNLOAD_IN_BATCH = 5
    }
}
