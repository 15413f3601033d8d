package com.dalvoza.androidsdk.dsmodels

import java.io.Serializable

/** Recipient types of an envelope or template. */
enum class DSRecipientType : Serializable {
    SIGNER, IN_PERSON_SIGNER, CARBON_COPY, CERTIFIED_DELIVERY, AGENT, EDITOR, INTERMEDIARY, SEAL;

    companion object {
        val values = values()
    }
}
