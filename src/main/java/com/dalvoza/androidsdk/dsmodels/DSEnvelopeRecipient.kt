/*
 * An envelope recipient that extends DSRecipient with offline-signing data: whether it can sign or
 * has signed offline, captured attributes, a photo image and e-sign agreement state. Its Builder
 * fills the base fields and always demands an id and a type; validate governs only the signer
 * name.
 */
package com.dalvoza.androidsdk.dsmodels

import android.graphics.Bitmap
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException

/**
 * A recipient of an envelope, with what offline signing records about it.
 */
class DSEnvelopeRecipient(recipientId: String, type: DSRecipientType) : DSRecipient(recipientId, type) {
    var canSignOffline: Boolean? = null
    var signedOffline: Boolean? = null
    var offlineAttributes: DSOfflineAttributes? = null
    var signWithPhotoImage: Bitmap? = null
    var mustAgreeToEsign: Boolean? = null
    var eSignAgreement: String? = null

    /**
     * Builds a recipient; with [validate] (the default) the id, the type and a signer name are
     * required.
     */
    class Builder {
        /**
         * Set directly; false skips only the signer-name check, never the id and type checks.
         */
        var validate = true
        private var recipientId: String? = null
        private var signerName: String? = null
        private var signerEmail: String? = null
        private var hostName: String? = null
        private var hostEmail: String? = null
        private var type: DSRecipientType? = null
        /**
         * Defaults to 1 here, while DSRecipient's routingOrder defaults to null.
         */
        private var routingOrder: Int = 1
        private var roleName: String? = null
        private var tabs: List<DSTab>? = null

        fun recipientId(recipientId: String) = apply { this.recipientId = recipientId }
        fun signerName(signerName: String) = apply { this.signerName = signerName }
        fun signerEmail(signerEmail: String) = apply { this.signerEmail = signerEmail }
        fun hostName(hostName: String) = apply { this.hostName = hostName }
        fun hostEmail(hostEmail: String) = apply { this.hostEmail = hostEmail }
        fun type(type: DSRecipientType) = apply { this.type = type }
        fun routingOrder(routingOrder: Int) = apply { this.routingOrder = routingOrder }
        fun roleName(roleName: String) = apply { this.roleName = roleName }
        fun tabs(tabs: List<DSTab>) = apply { this.tabs = tabs }

        @Throws(DSEnvelopeException::class)
        fun build(): DSEnvelopeRecipient {
            // These two throw with code 20 even when validate is false, because the constructor
            // needs non-null values.
            val id = recipientId ?: throw DSEnvelopeException("20", "RecipientId must be specified")
            val recipientType = type ?: throw DSEnvelopeException("20", "Recipient type must be specified")
            // An empty name counts as missing, since isNullOrEmpty is used.
            if (validate && signerName.isNullOrEmpty()) {
                throw DSEnvelopeException("20", "Signer name must be specified")
            }
            return DSEnvelopeRecipient(id, recipientType).also {
                it.signerName = signerName
                // The builder's signerEmail goes into the base email field.
                it.email = signerEmail
                it.hostName = hostName
                it.hostEmail = hostEmail
                it.routingOrder = routingOrder
                it.roleName = roleName
                // The tab list is stored as given, not copied.
                it.tabs = tabs
            }
        }
    }
}
