package com.dalvoza.androidsdk.domain.models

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
