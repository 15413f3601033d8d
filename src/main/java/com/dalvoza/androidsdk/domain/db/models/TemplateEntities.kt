package com.dalvoza.androidsdk.domain.db.models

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
import com.dalvoza.androidsdk.util.RecipientStatus

@Entity(tableName = "template")
data class DbTemplate(
    @PrimaryKey val templateId: String,
    val description: String? = null,
    val downloadStatus: DownloadStatus? = null,
    val emailBlurb: String? = null,
    val emailSubject: String? = null,
    val createdDateTime: String? = null,
    val name: String? = null,
    val pageCount: Int? = null,
    val uri: String? = null,
    val brandId: String? = null
)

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

@Entity(
    tableName = "templateTab",
    foreignKeys = [ForeignKey(entity = DbTemplate::class, parentColumns = ["templateId"], childColumns = ["templateId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = ["templateId", "recipientId", "tabIdUuid"], unique = true), Index("documentId"), Index("recipientId"), Index("templateId")]
)
data class DbTemplateTab(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val documentId: String,
    val recipientId: String,
    val templateId: String,
    val xPosition: Int? = null,
    val yPosition: Int? = null,
    val height: Float? = null,
    val width: Float? = null,
    val type: DSTabType,
    @ColumnInfo(name = "tabIdUuid") val tabId: String,
    val tabLabel: String? = null,
    val pageNumber: Int? = null,
    val name: String? = null,
    @ColumnInfo(name = "optional") val isOptional: Boolean? = null,
    val groupName: String? = null,
    @ColumnInfo(name = "locked") val isLocked: Boolean? = null,
    val validationPattern: String? = null,
    val validationMessage: String? = null,
    val value: String? = null,
    @ColumnInfo(name = "stampType") val dsStampType: DSStampType? = null,
    val maxLength: Int? = null,
    val scaleValue: Float? = null,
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
    val groupLabel: String? = null,
    val minimumRequired: Int? = null,
    val maximumAllowed: Int? = null,
    val groupRule: String? = null,
    val tabGroupLabel: String? = null,
    val tooltip: String? = null
) {
    val tabIdUuid: String get() = tabId
}

@Entity(
    tableName = "templateTabListItem",
    indices = [Index(value = ["templateId", "tabIdUuid", "text"], unique = true), Index("templateId"), Index("tabIdUuid")]
)
data class DbTemplateTabListItem(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val templateId: String,
    @ColumnInfo(name = "tabIdUuid") val templateTabTabId: String,
    val text: String,
    val value: String,
    @ColumnInfo(name = "selected") val isSelected: Boolean
)

@Entity(tableName = "templateCustomFields", indices = [Index("templateId")])
data class DbTemplateCustomFields(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val templateId: String,
    val type: CustomFieldType,
    val fieldId: Long? = null,
    val displayName: String? = null,
    val show: Boolean? = null,
    val required: Boolean? = null,
    val value: String? = null,
    val listItems: ArrayList<String>? = null
)

@Entity(tableName = "templateDocument", indices = [Index("templateId")])
data class DbTemplateDocument(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val templateId: String,
    val documentId: String,
    val name: String,
    val order: Int? = null,
    val pages: Int? = null,
    val size: Long,
    val uri: String
)

/** The account's consumer disclosure; flags the API sends as text are kept as booleans. */
@Entity(tableName = "consumerDisclosure")
data class DbConsumerDisclosure(
    val accountEsignId: String?,
    val companyName: String?,
    val companyPhone: String?,
    val withdrawEmail: String?,
    val withdrawByEmail: Boolean?,
    val withdrawByPhone: Boolean?,
    val withdrawByMail: Boolean?,
    val withdrawAddressLine1: String?,
    val withdrawAddressLine2: String?,
    val withdrawCity: String?,
    val withdrawState: String?,
    val withdrawPostalCode: String?,
    val withdrawConsequences: String?,
    val withdrawOther: String?,
    val withdrawPhone: String?,
    val changeEmail: String?,
    val changeEmailOther: String?,
    val copyCostPerPage: String?,
    val copyRequestEmail: String?,
    val copyFeeCollectionMethod: String?,
    val custom: Boolean?,
    val pdfId: String?,
    val enableEsign: Boolean?,
    val languageCode: String?,
    val esignAgreement: String?,
    val esignText: String?,
    val allowCDWithdraw: Boolean?,
    val useConsumerDisclosureWithinAccount: Boolean?,
    @PrimaryKey(autoGenerate = true) val id: Int = 0
)
