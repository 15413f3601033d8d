/*
 * Uploads an envelope that was signed offline to the server as a multipart request. It either
 * creates the envelope or updates its recipients, sending each one's captured signature, initials
 * and photo images. Both public methods build the common API headers plus the authentication
 * header under a fresh request id and assemble the JSON and binary parts eagerly. Only client
 * creation and the API call are deferred, in a lambda handed to wrapSingle. Documents are read
 * from disk either as plain PDFs or through DSMSecureFile when file encryption is on. Tab images
 * become PNG parts keyed by tabId, and photo images become JPEG parts keyed by recipientId.
 */
package com.dalvoza.androidsdk.domain.rest.service

import android.graphics.Bitmap
import android.webkit.MimeTypeMap

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.network.DSMRetrofitService
import com.dalvoza.androidsdk.core.security.DSMSecureFile
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.core.util.DSMDateUtils
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.domain.dto.EnvelopeDto
import com.dalvoza.androidsdk.domain.rest.api.EnvelopeSyncApi
import com.dalvoza.androidsdk.domain.rest.util.RequestBodyUtil
import com.dalvoza.androidsdk.domain.util.AuthUtils
import com.dalvoza.androidsdk.domain.util.BitmapUtils
import com.dalvoza.androidsdk.domain.util.EnvelopeUtils
import com.dalvoza.androidsdk.dsmodels.DSEnvelope
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.dsmodels.DSTab
import com.dalvoza.androidsdk.dsmodels.DSTabType
import com.dalvoza.androidsdk.util.PdfUtils

import io.reactivex.Single

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.URLEncoder
import java.util.UUID

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

internal class EnvelopeSyncService : DSMRetrofitService() {

    override fun isAccessTokenOrApiPasswordValid(): Single<Boolean> {
        return AuthUtils.isAccessTokenOrPasswordValid()
    }

    /**
     * Builds a new Retrofit client on every call, so each request can carry the read timeout its
     * caller passed in.
     */
    private fun getEnvelopeSyncApi(readTimeOut: Long): EnvelopeSyncApi {
        return getDSCustomRetrofit(readTimeOut).create(EnvelopeSyncApi::class.java)
    }

    /**
     * Mutates the caller's envelope before serializing it: the id is cleared, the sent time is set
     * to today and offline signers are moved to routing order 1, so the caller sees these changes
     * afterwards.
     */
    fun createEnvelopeWithSignInitialImage(
        accountId: String,
        envelope: DSEnvelope,
        readTimeOut: Int
    ): Single<ResponseBody> {
        val context = DSMCore.getInstance().context
        val requestId = UUID.randomUUID().toString()
        val headerMap = DSMUtils.getCommonApiHeaders(context, requestId)
        val authenticationHeader = AuthUtils.getAuthenticationHeader()
        headerMap[authenticationHeader.first] = authenticationHeader.second
        // Cleared before the envelope is converted, so the request is built without the locally
        // held id.
        envelope.envelopeId = ""

        envelope.sentDateTime = DSMDateUtils.getTodaysDate()

        // Recipients who signed offline are moved to the first routing order
        envelope.recipients?.forEach { recipient ->
            if (recipient.signedOffline == true) {
                recipient.routingOrder = 1
            }
        }

        val envelopeRequest = EnvelopeUtils.convertEnvelopeToEnvelopeRequest(envelope)
        val envelopeRequestString = gson.toJson(envelopeRequest)

        // Add document files to Multipart body
        val documentParts = mutableListOf<MultipartBody.Part>()
        envelope.documents?.forEach { document ->
            var fileInputStream: FileInputStream? = null
            // The document's uri is used directly as a file system path.
            val documentFile = File(document.uri)
            // A readable PDF is streamed as is. Otherwise, when file encryption is enabled, the
            // file is treated as encrypted and read through DSMSecureFile. A missing file opens
            // no stream.
            if(PdfUtils.isPDFValid(documentFile)){
                fileInputStream = documentFile.inputStream()
            } else if (documentFile.exists()) {
                val sharedPreferences = DSISharedPreferences(context)
                if (sharedPreferences.isFileEncryptionEnabled) {
                    try {
                        // Build an Encrypted File Object
                        val secureObject = DSMSecureFile.Builder(
                            context,
                            documentFile
                        ).build()
                        fileInputStream = secureObject.getFileInputStream()
                    } catch (e: Exception) {
                        DSMLog.e(TAG, "Error in retrieving file Input stream:", e)
                        fileInputStream = documentFile.inputStream()
                    }
                } else {
                    fileInputStream = documentFile.inputStream()
                }
            }
            // A document whose stream could not be opened is logged and left out of the parts, and
            // the request is still sent with the remaining documents.
            if (fileInputStream != null && documentFile.exists()) {
                // If the extension is not recognised, an empty string is parsed instead, and
                // okhttp's MediaType.parse returns null for it, so the part then has no media
                // type.
                val request = RequestBodyUtil.create(
                    MediaType.parse(getMimeType(document.uri) ?: ""),
                    fileInputStream
                )
                // The name is URL-encoded and always given a .pdf suffix; documentId links the
                // part to its entry in the JSON body. Example: a name of My Doc becomes
                // "My+Doc.pdf".
                val documentPart = MultipartBody.Part.create(
                    Headers.of("Content-Disposition",
                        "file; filename=" + "\"${URLEncoder.encode(document.name, "utf-8")}.pdf\"; fileExtension=\"pdf\"; documentId=" + "\"" + document.documentId + "\""), request)
                documentParts.add(documentPart)
            }
            else{
                DSMLog.e(TAG,"Error in retrieving the file using document uri")
            }
        }

        // add tab image files to multipartBody
        val multipartTabsList = ArrayList<MultipartBody.Part>()
        envelope.recipients?.forEach { recipient ->
            if (recipient.signedOffline == true) {
                // Every signature and initials tab with a value that decodes to bytes gets its own
                // PNG part, whereas the update path sends at most one of each per recipient. Tabs
                // with a null value, or one that yields no bytes, are skipped.
                recipient.tabs?.filter { it.type == DSTabType.SIGNATURE || it.type == DSTabType.INITIALS }?.map { tab ->
                    tab.value?.let { BitmapUtils.stringToBytes(it) }?.let { bytes ->
                        val tabValueBody: RequestBody = RequestBody.create(MediaType.parse("image/png"), bytes )
                        val uploadTabImageFile: MultipartBody.Part = MultipartBody.Part.create(
                            Headers.of("Content-Disposition", "file; tabId=\"" + tab.tabId + "\""), tabValueBody
                        )
                        multipartTabsList.add(uploadTabImageFile)
                    }
                }
                recipient.signWithPhotoImage?.let {
                    // extract byte array from bitmap
                    val stream = ByteArrayOutputStream()
                    // Quality 100 keeps the JPEG at maximum quality; the whole encoded image is
                    // held in memory as a byte array.
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    val byteArray = stream.toByteArray()

                    val tabValueBody: RequestBody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray )
                    val uploadTabImageFile: MultipartBody.Part = MultipartBody.Part.create(
                        Headers.of("Content-Disposition", "file; recipientId=\"" + recipient.recipientId + "\""), tabValueBody
                    )
                    multipartTabsList.add(uploadTabImageFile)
                }
            }
        }

        // The parts captured here already hold the file streams opened above; only client creation
        // and the request itself wait until wrapSingle runs this lambda.
        val result = {
            val api = getEnvelopeSyncApi(readTimeOut.toLong())
            val requestBody = RequestBody.create(MediaType.parse("application/json"), envelopeRequestString)
            api.createEnvelopeWithSignInitialImage(headerMap, accountId, requestBody, documentParts, multipartTabsList)
        }

        return wrapSingle(TAG, requestId, result)
    }

    /**
     * Maps the path's extension to a MIME type, for example /files/a.pdf gives application/pdf. A
     * path with no extension, or with an unknown one, yields null.
     */
    private fun getMimeType(url: String): String? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return if(extension != null) MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) else null
    }

    /**
     * Sends only recipients who signed offline and carry a non-empty offlineSigningHash; all other
     * recipients are left out of both the JSON body and the image parts.
     */
    fun updateEnvelopeWithRecipientAndTabs(
        accountId: String,
        envelope: DSEnvelope,
        readTimeOut: Int
    ): Single<ResponseBody> {
        val context = DSMCore.getInstance().context
        val requestId = UUID.randomUUID().toString()
        val headerMap = DSMUtils.getCommonApiHeaders(context, requestId)
        val authenticationHeader = AuthUtils.getAuthenticationHeader()
        headerMap[authenticationHeader.first] = authenticationHeader.second

        val listRecipients = ArrayList<DSEnvelopeRecipient>()
        val multipartTabsList = ArrayList<MultipartBody.Part>()
        envelope.recipients?.forEach { recipient ->
            val offlineAttributes = recipient.offlineAttributes
            if (recipient.signedOffline == true && !offlineAttributes?.offlineSigningHash.isNullOrEmpty()) {
                listRecipients.add(recipient)
                // These flags limit each recipient to one signature part and one initials part. A
                // tab that fails to decode leaves its flag false, so the next tab of the same type
                // is tried.
                var signatureAdded = false
                var initialAdded = false
                recipient.tabs?.forEach { tab ->
                    when (tab.type) {
                        DSTabType.SIGNATURE -> {
                            if (!signatureAdded && !tab.value.isNullOrEmpty()) {
                                signatureAdded = addTabValueToMultipartTabsList(tab, multipartTabsList)
                            }
                        }
                        DSTabType.INITIALS -> {
                            if (!initialAdded && !tab.value.isNullOrEmpty()) {
                                initialAdded = addTabValueToMultipartTabsList(tab, multipartTabsList)
                            }
                        }
                        else -> {
                            /* no op */
                        }
                    }
                }
                recipient.signWithPhotoImage?.let {
                    // extract byte array from bitmap
                    val stream = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    val byteArray = stream.toByteArray()

                    val tabValueBody: RequestBody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray )
                    val uploadTabImageFile: MultipartBody.Part = MultipartBody.Part.create(
                        Headers.of("Content-Disposition", "file; recipientId=\"" + recipient.recipientId + "\""), tabValueBody
                    )
                    multipartTabsList.add(uploadTabImageFile)
                }
            }
        }
        // Built from the filtered list, so if no recipient qualifies, an empty list is passed
        // along with the envelope id.
        val envelopeRecipientsString =
            gson.toJson(
                EnvelopeDto().buildRecipientsToApi(
                    envelope.envelopeId,
                    listRecipients
                )
            )

        val result = {
            val api = getEnvelopeSyncApi(readTimeOut.toLong())
            val envelopeId = envelope.envelopeId
            val requestBody = RequestBody.create(MediaType.parse("application/json"), envelopeRecipientsString)
            api.updateEnvelopeWithRecipientAndTabs(headerMap, accountId, envelopeId, requestBody, multipartTabsList)
        }

        return wrapSingle(TAG, requestId, result)
    }

    /**
     * Decodes the tab's string value into PNG bytes and appends the result as a part keyed by
     * tabId. Returns true only when a part was added, so a blank value or one that yields no bytes
     * returns false.
     */
    private fun addTabValueToMultipartTabsList(
        tab: DSTab,
        multipartTabsList: ArrayList<MultipartBody.Part>
    ): Boolean {
        if (!tab.value.isNullOrBlank()) {
            tab.value?.let { BitmapUtils.stringToBytes(it) }?.let { tabValueBytes ->
                val tabValueBody: RequestBody =
                    RequestBody.create(MediaType.parse("image/png"), tabValueBytes)
                val uploadTabImageFile: MultipartBody.Part = MultipartBody.Part.create(
                    Headers.of(
                        "Content-Disposition",
                        "file; tabId=\"" + tab.tabId + "\""
                    ), tabValueBody
                )
                multipartTabsList.add(uploadTabImageFile)
                return true
            }
        }
        return false
    }

    companion object {
        private const val TAG: String = "EnvelopeSyncService"
    }
}
