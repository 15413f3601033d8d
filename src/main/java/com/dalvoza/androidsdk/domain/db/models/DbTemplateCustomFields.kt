/*
 * Room entity for a template's custom fields, indexed on templateId with no foreign key; it
 * mirrors DbEnvelopeCustomFields but names its columns displayName and listItems.
 */
package com.dalvoza.androidsdk.domain.db.models

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dalvoza.androidsdk.domain.util.CustomFieldType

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
