/*
 * Room entity for a tab placed on an envelope document for a recipient; each row names its
 * document, recipient and envelope by id, and rows of DbEnvelopeTabListItem carry the same
 * envelopeId and tabIdUuid values.
 */
package com.dalvoza.androidsdk.domain.db.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dalvoza.androidsdk.dsmodels.DSStampType
import com.dalvoza.androidsdk.dsmodels.DSTabType

/**
 * Only envelopeId is a foreign key, with ON DELETE CASCADE, so deleting an envelope removes its
 * tabs; documentId and recipientId are only indexed, and no index makes tabIdUuid unique, unlike
 * in templateTab.
 */
@Entity(
    tableName = "envelopeTab",
    foreignKeys = [ForeignKey(entity = DbEnvelope::class, parentColumns = ["envelopeId"], childColumns = ["envelopeId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("documentId"), Index("recipientId"), Index("envelopeId")]
)
/**
 * Required fields are the three ids, type and tabIdUuid; dsStampType is stored as stampType, and
 * height, width and scaleValue as REAL.
 */
data class DbEnvelopeTab(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Int = 0,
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
