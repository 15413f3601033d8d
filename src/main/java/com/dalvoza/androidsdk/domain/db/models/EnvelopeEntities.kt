package com.dalvoza.androidsdk.domain.db.models

import android.graphics.Bitmap
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dalvoza.androidsdk.domain.util.CustomFieldType
import com.dalvoza.androidsdk.dsmodels.DSRecipientType
import com.dalvoza.androidsdk.dsmodels.DSStampType
import com.dalvoza.androidsdk.dsmodels.DSTabType
import com.dalvoza.androidsdk.util.DownloadStatus
import com.dalvoza.androidsdk.util.EnvelopeStatus
import com.dalvoza.androidsdk.util.IpsType
import com.dalvoza.androidsdk.util.RecipientStatus
import com.dalvoza.androidsdk.util.SyncStatus
import java.util.Date

@Entity(tableName = "envelope")
data class DbEnvelope(
    @PrimaryKey val envelopeId: String,
    val status: EnvelopeStatus,
    val hasServerAssignedId: Boolean,
    val createdDateTime: Date? = null,
    val documentsUri: String? = null,
    val documentsCombinedUri: String? = null,
    val downloadStatus: DownloadStatus? = null,
    val syncStatus: SyncStatus? = null,
    val transactionId: String? = null,
    val syncRetryCount: Int? = null,
    val senderUserId: String? = null,
    val senderName: String? = null,
    val senderEmail: String? = null,
    val brandId: String? = null,
    val envelopeIdStamping: Boolean? = null,
    val envelopeName: String? = null,
    val emailBlurb: String? = null,
    val emailSubject: String? = null,
    val signerCanSignOnMobile: Boolean? = null,
    val is21CFRPart11: Boolean = false
)

@Entity(
    tableName = "envelopeDocument",
    foreignKeys = [ForeignKey(entity = DbEnvelope::class, parentColumns = ["envelopeId"], childColumns = ["envelopeId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("id"), Index("envelopeId")]
)
data class DbEnvelopeDocument(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val tabId: Int = 0,
    val envelopeId: String,
    val documentId: String,
    val name: String,
    val order: Int? = null,
    val pages: Int? = null,
    var size: Long,
    var uri: String,
    @ColumnInfo(name = "docMimeType") val type: String? = null,
    val documentPdfBytes: ByteArray? = null
)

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

@Entity(
    tableName = "envelopeTab",
    foreignKeys = [ForeignKey(entity = DbEnvelope::class, parentColumns = ["envelopeId"], childColumns = ["envelopeId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("documentId"), Index("recipientId"), Index("envelopeId")]
)
data class DbEnvelopeTab(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val tabId: Int = 0,
    val documentId: String,
    val recipientId: String,
    val envelopeId: String,
    val xPosition: Int? = null,
    val yPosition: Int? = null,
    val height: Float? = null,
    val width: Float? = null,
    val type: DSTabType,
    val tabIdUuid: String,
    val tabLabel: String? = null,
    val pageNumber: Int? = null,
    val name: String? = null,
    val optional: Boolean? = null,
    val groupName: String? = null,
    val value: String? = null,
    val locked: Boolean? = null,
    val validationPattern: String? = null,
    val validationMessage: String? = null,
    @ColumnInfo(name = "stampType") val dsStampType: DSStampType? = null,
    val maxLength: Int? = null,
    val scaleValue: Float? = null,
    val paymentsAvailable: Boolean? = null,
    val disableAutoSize: Boolean? = null,
    val font: String? = null,
    val fontColor: String? = null,
    val fontSize: String? = null,
    val anchorString: String? = null,
    val anchorUnits: String? = null,
    val anchorXOffset: Int? = null,
    val anchorYOffset: Int? = null,
    val anchorIgnoreIfNotPresent: Boolean? = null,
    val anchorCaseSensitive: Boolean? = null,
    val tooltip: String? = null,
    val tabGroupLabel: String? = null,
    val minimumRequired: Int? = null,
    val maximumAllowed: Int? = null,
    val groupRule: String? = null,
    val groupLabel: String? = null
)

@Entity(tableName = "envelopeTabListItem", indices = [Index("envelopeId"), Index("tabIdUuid")])
data class DbEnvelopeTabListItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val tabId: Int = 0,
    val envelopeId: String,
    val tabIdUuid: String,
    val text: String,
    val value: String,
    val selected: Boolean
)

@Entity(tableName = "envelopeCustomFields", indices = [Index("envelopeId")])
data class DbEnvelopeCustomFields(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val envelopeId: String,
    val type: CustomFieldType,
    val fieldId: Long? = null,
    val fieldName: String? = null,
    val value: String? = null,
    val show: Boolean? = null,
    val required: Boolean? = null,
    val listItem: ArrayList<String>? = null
)
