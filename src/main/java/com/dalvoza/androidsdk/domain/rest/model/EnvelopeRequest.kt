package com.dalvoza.androidsdk.domain.rest.model

/** The envelope sent when an envelope made offline is created on the server. */
class EnvelopeRequest {
    var envelopeId: String? = null
    var status: String? = null
    var createdDateTime: String? = null
    var sentDateTime: String? = null
    var emailBlurb: String? = null
    var emailSubject: String? = null
    var transactionId: String? = null
    var brandId: String? = null
    var envelopeIdStamping: Boolean? = null
    var documents: List<com.dalvoza.esign.model.EnvelopeDocument>? = null
    var customFields: com.dalvoza.esign.model.CustomFields? = null
    var recipients: com.dalvoza.esign.model.Recipients? = null
}
