/*
 * Room entity for a stored template, keyed by templateId; createdDateTime is kept as TEXT rather
 * than as a Date like the envelope's, and templateTab rows cascade from it.
 */
package com.dalvoza.androidsdk.domain.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalvoza.androidsdk.util.DownloadStatus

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
