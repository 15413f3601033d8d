/*
 * Room entity for one option of a template tab list; templateTabTabId and isSelected are stored in
 * the tabIdUuid and selected columns.
 */
package com.dalvoza.androidsdk.domain.db.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows each option text only once per tab of a template; a repeated text
 * violates it.
 */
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
