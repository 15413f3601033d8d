package com.dalvoza.androidsdk.domain.models

import com.dalvoza.androidsdk.dsmodels.DSCustomFields
import com.dalvoza.androidsdk.dsmodels.DSDocument
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.util.EnvelopeStatus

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
