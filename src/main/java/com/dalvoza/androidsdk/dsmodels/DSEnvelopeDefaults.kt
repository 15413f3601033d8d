package com.dalvoza.androidsdk.dsmodels

/** Values that fill an envelope made from a template. */
class DSEnvelopeDefaults(
    var envelopeTitle: String? = null,
    var emailSubject: String? = null,
    var emailBlurb: String? = null,
    var customFields: DSCustomFields? = null,
    var tabValueDefaults: Map<String, String>? = null,
    var recipientDefaults: List<DSEnvelopeRecipientDefault>? = null
)
