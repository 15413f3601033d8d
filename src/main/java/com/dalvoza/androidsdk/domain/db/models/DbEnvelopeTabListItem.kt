/*
 * Room entity for one option of an envelope tab list, tied to its tab only through the envelopeId
 * and tabIdUuid values, which are indexed but neither foreign keys nor unique.
 */
package com.dalvoza.androidsdk.domain.db.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "envelopeTabListItem", indices = [Index("envelopeId"), Index("tabIdUuid")])
data class DbEnvelopeTabListItem(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Int = 0,
    val envelopeId: String,
    val tabIdUuid: String,
    val text: String,
    val value: String,
    val selected: Boolean
)
