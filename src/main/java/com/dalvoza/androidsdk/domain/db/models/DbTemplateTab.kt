/*
 * Room entity for a tab of a stored template; it uses DbEnvelopeTab's column names for the fields
 * they share, several through @ColumnInfo, and adds a computed tabIdUuid so callers can read the
 * value under the envelope tab's name.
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
 * Deleting a template removes its tabs through ON DELETE CASCADE. The unique index forbids two
 * rows with the same templateId, recipientId and tabIdUuid, so a second row with that triple
 * violates it.
 */
@Entity(
    tableName = "templateTab",
    foreignKeys = [ForeignKey(entity = DbTemplate::class, parentColumns = ["templateId"], childColumns = ["templateId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = ["templateId", "recipientId", "tabIdUuid"], unique = true), Index("documentId"), Index("recipientId"), Index("templateId")]
)
/**
 * tabId, isOptional, isLocked and dsStampType are stored in the tabIdUuid, optional, locked and
 * stampType columns.
 */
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
    // A getter with no backing field, so Room maps no column for it; it returns tabId, the value
    // held in the tabIdUuid column.
    val tabIdUuid: String get() = tabId
}
