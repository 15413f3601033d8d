/*
 * Room entity for a template document; unlike DbEnvelopeDocument it has no foreign key, no MIME
 * type or PDF bytes, and immutable size and uri.
 */
package com.dalvoza.androidsdk.domain.db.models

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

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
