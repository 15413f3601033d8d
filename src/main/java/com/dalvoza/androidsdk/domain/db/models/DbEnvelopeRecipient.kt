/*
 * Room entity for one recipient of one envelope; the enum, Date and Bitmap fields are stored in
 * INTEGER and BLOB columns per the envelopeRecipient schema in MigrationTables, so they pass
 * through Room type converters.
 */
package com.dalvoza.androidsdk.domain.db.models

import android.graphics.Bitmap
import androidx.room.Entity
import com.dalvoza.androidsdk.dsmodels.DSRecipientType
import com.dalvoza.androidsdk.util.IpsType
import com.dalvoza.androidsdk.util.RecipientStatus
import java.util.Date

/**
 * The key is the pair (envelopeId, recipientId), so one recipientId may appear in many envelopes
 * but only once in each. There is no foreign key, so deleting an envelope row does not cascade
 * here. Only recipientId, envelopeId, routingOrder and type are required.
 */
@Entity(tableName = "envelopeRecipient", primaryKeys = ["envelopeId", "recipientId"])
data class DbEnvelopeRecipient(
    val recipientId: String,
    val envelopeId: String,
    val routingOrder: Int,
    val type: DSRecipientType,
    val name: String? = null,
    val email: String? = null,
    val hostName: String? = null,
    val hostEmail: String? = null,
    val note: String? = null,
    val canSignOffline: Boolean? = null,
    val clientUserId: String? = null,
    val deliveryMethod: String? = null,
    val signedDateTime: Date? = null,
    val signedOffline: Boolean? = null,
    val deviceModel: String? = null,
    val deviceName: String? = null,
    val gpsLatitude: Double? = null,
    val gpsLongitude: Double? = null,
    val offlineSigningHash: String? = null,
    val accountESignId: String? = null,
    val signWithPhotoImage: Bitmap? = null,
    val status: RecipientStatus? = null,
    val recipientIdGuid: String? = null,
    val signingGroupId: String? = null,
    val signingGroupName: String? = null,
    val emailBody: String? = null,
    val emailSubject: String? = null,
    val emailSupportedLanguage: String? = null,
    val ipsType: IpsType? = null,
    val recipientSignatureProvider: String? = null,
    val userId: String? = null,
    val roleName: String? = null,
    val eSignAgreement: String? = null
)
