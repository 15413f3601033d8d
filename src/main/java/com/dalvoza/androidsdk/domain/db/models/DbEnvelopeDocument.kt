/*
 * Room entity for one document of an envelope, whose envelopeId refers to the key of the envelope
 * table.
 */
package com.dalvoza.androidsdk.domain.db.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * ON DELETE CASCADE removes an envelope's documents with it; the two indices match the CREATE
 * INDEX statements in MigrationTables.
 */
@Entity(
    tableName = "envelopeDocument",
    foreignKeys = [ForeignKey(entity = DbEnvelope::class, parentColumns = ["envelopeId"], childColumns = ["envelopeId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("id"), Index("envelopeId")]
)
/**
 * The type property is stored in the docMimeType column; size and uri are var, the only mutable
 * fields.
 */
data class DbEnvelopeDocument(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Int = 0,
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
