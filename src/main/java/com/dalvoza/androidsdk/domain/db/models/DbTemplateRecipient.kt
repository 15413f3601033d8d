/*
 * Room entity for one recipient of a template, keyed by the pair (templateId, recipientId).
 */
package com.dalvoza.androidsdk.domain.db.models

import androidx.room.Entity
import com.dalvoza.androidsdk.dsmodels.DSRecipientType
import com.dalvoza.androidsdk.util.RecipientStatus

/**
 * Unlike DbEnvelopeRecipient, routingOrder is nullable and the display name is signerName; only
 * the two ids and type are required, and no deletion cascades from template.
 */
@Entity(tableName = "templateRecipient", primaryKeys = ["templateId", "recipientId"])
data class DbTemplateRecipient(
    val templateId: String,
    val recipientId: String,
    val type: DSRecipientType,
    val hostEmail: String? = null,
    val email: String? = null,
    val hostName: String? = null,
    val signerName: String? = null,
    val roleName: String? = null,
    val routingOrder: Int? = null,
    val status: RecipientStatus? = null,
    val emailBody: String? = null,
    val emailSubject: String? = null,
    val emailSupportedLanguage: String? = null
)
