package com.dalvoza.androidsdk.domain.models

import java.io.InputStream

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
