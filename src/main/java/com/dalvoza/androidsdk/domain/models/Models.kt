package com.dalvoza.androidsdk.domain.models

import com.dalvoza.androidsdk.dsmodels.DSCustomFields
import com.dalvoza.androidsdk.dsmodels.DSDocument
import com.dalvoza.androidsdk.dsmodels.DSEnvelope
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.dsmodels.DSUser
import com.dalvoza.androidsdk.util.EnvelopeStatus
import java.io.InputStream

/** Tokens of a session; [accessTokenExpiryTime] is in ms since the epoch. */
class AuthSession(
    var accessToken: String?,
    var refreshToken: String?,
    var accessTokenExpiryTime: Long?,
    var apiPassword: String?
)

/** The signed-in user, the session and the REST base URL of the user's account. */
class AuthUser(val user: DSUser, val authSession: AuthSession, val restBaseUrl: String)

/** A downloaded document; for an envelope document, [templateId] holds the envelope id. */
class Document(
    val templateId: String,
    val accountId: String,
    val documentId: String,
    val name: String,
    val pages: Int,
    val order: Int,
    val byteStream: InputStream?,
    val size: Long?,
    val type: String?,
    var uri: String?
)

/** An envelope as fetched from the API, in the SDK's terms. */
class Envelope(
    val envelopeId: String,
    val status: EnvelopeStatus,
    val emailBlurb: String?,
    val emailSubject: String?,
    val is21CFRPart11: String?,
    val senderName: String?,
    val senderEmail: String?,
    val senderUserId: String?,
    val signerCanSignOnMobile: Boolean,
    val brandId: String?,
    val createdDateTime: String?,
    val sentDateTime: String?,
    val completedDateTime: String?,
    val lastModifiedDateTime: String?,
    val voidedDateTime: String?,
    val voidedReason: String?,
    val documentsUri: String?,
    val documents: List<DSDocument>?,
    val recipients: List<DSEnvelopeRecipient>?,
    val customFields: DSCustomFields?,
    val envelopeIdStamping: Boolean?
)

/** Which parts of an envelope the API includes. */
class EnvelopeFilter(
    val isCustomFields: Boolean = false,
    val isRecipients: Boolean = false,
    val isDocuments: Boolean = false,
    val isAttachments: Boolean = false
) {
    /** The API's include list, e.g. "custom_fields,recipients". */
    fun toInclude(): String = listOfNotNull(
        "custom_fields".takeIf { isCustomFields }, "recipients".takeIf { isRecipients },
        "documents".takeIf { isDocuments }, "attachments".takeIf { isAttachments }
    ).joinToString(",")
}

class EnvelopePair(val envelope: DSEnvelope, var isError: Boolean)

/** Whether a template is cached, and why not. */
class TemplateCacheStatus {
    var isCached: Boolean = false
    var errorDetails: String = ""

    fun setCacheStatus(isCached: Boolean, errorDetails: String?) {
        this.isCached = isCached
        this.errorDetails = errorDetails ?: ""
    }
}

data class PrivateMessage(val senderName: String?, val companyName: String?, val message: String?)
