package com.dalvoza.androidsdk.dsmodels

/**
 * A template as the API describes it, with whether it can be cached.
 */
class DSTemplateDefinition(
    var templateId: String,
    var cacheable: DSCacheable,
    var name: String? = null,
    var description: String? = null,
    var emailBlurb: String? = null,
    var emailSubject: String? = null,
    var lastModified: String? = null,
    var pageCount: Int? = null,
    var uri: String? = null,
    var brandId: String? = null,
    var envelopeIdStamping: Boolean? = null,
    var recipients: List<DSTemplateRecipient>? = null,
    var documents: List<DSDocument>? = null,
    var customFields: DSCustomFields? = null
)
