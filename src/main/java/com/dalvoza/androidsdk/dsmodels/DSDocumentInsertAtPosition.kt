package com.dalvoza.androidsdk.dsmodels

import java.io.Serializable

/** Where an added PDF goes among the documents of an envelope. */
enum class DSDocumentInsertAtPosition : Serializable {
    BEGINNING, END;

    override fun toString() = name.lowercase()
}
