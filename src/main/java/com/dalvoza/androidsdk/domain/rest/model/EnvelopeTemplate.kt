package com.dalvoza.androidsdk.domain.rest.model

/** A template as the server describes it. */
class EnvelopeTemplate(val templateId: String, val lastModified: String?)
