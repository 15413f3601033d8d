package com.dalvoza.androidsdk.dsmodels

import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import com.dalvoza.androidsdk.util.Display

/**
 * A document of an envelope or template; [uri] names its PDF file.
 */
class DSDocument(var documentId: String, var name: String, var uri: String) {
    var order: Int? = null
    var pages: Int? = null
    var size: Long? = null
    var display: Display? = null

    class Builder {
        private var documentId: String? = null
        private var name: String? = null
        var uri: String? = null

        fun documentId(documentId: String) = apply { this.documentId = documentId }
        fun name(name: String) = apply { this.name = name }
        fun uri(uri: String) = apply { this.uri = uri }

        /** With [validate], the id, the name and the URI must all be given. */
        @Throws(DSEnvelopeException::class)
        fun build(validate: Boolean = true): DSDocument {
            if (validate && (documentId.isNullOrEmpty() || name.isNullOrEmpty() || uri.isNullOrEmpty())) {
                throw DSEnvelopeException("21", "Document id, name and uri must be specified")
            }
            return DSDocument(documentId ?: "", name ?: "", uri ?: "")
        }
    }
}
