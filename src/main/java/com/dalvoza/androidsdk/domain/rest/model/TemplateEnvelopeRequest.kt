package com.dalvoza.androidsdk.domain.rest.model

/** An envelope made on the server from a template and its roles. */
class TemplateEnvelopeRequest(
    val templateId: String,
    val status: String,
    val emailSubject: String?,
    val emailBlurb: String?,
    val templateRoles: List<com.dalvoza.esign.model.TemplateRole>
)
