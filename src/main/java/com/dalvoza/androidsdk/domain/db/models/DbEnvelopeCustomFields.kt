/*
 * Room entity for an envelope's custom fields, matched to the envelopeCustomFields schema in
 * MigrationTables; an id of 0 lets Room assign the key on insert.
 */
package com.dalvoza.androidsdk.domain.db.models

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dalvoza.androidsdk.domain.util.CustomFieldType

/**
 * Indexed on envelopeId but with no foreign key, so deleting an envelope row does not cascade to
 * these rows.
 */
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
