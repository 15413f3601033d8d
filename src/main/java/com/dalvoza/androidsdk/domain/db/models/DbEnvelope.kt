/*
 * Room entity for one envelope row, keyed by envelopeId; its columns match the envelope CREATE
 * TABLE in the SCHEMA of MigrationTables, so a change here needs the same change there.
 */
package com.dalvoza.androidsdk.domain.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalvoza.androidsdk.util.DownloadStatus
import com.dalvoza.androidsdk.util.EnvelopeStatus
import com.dalvoza.androidsdk.util.SyncStatus
import java.util.Date

/**
 * Besides envelopeId, only status, hasServerAssignedId and is21CFRPart11 are NOT NULL;
 * is21CFRPart11 defaults to false and every other field to null.
 */
@Entity(tableName = "envelope")
data class DbEnvelope(
    @PrimaryKey val envelopeId: String,
    val status: EnvelopeStatus,
    val hasServerAssignedId: Boolean,
    val createdDateTime: Date? = null,
    val documentsUri: String? = null,
    val documentsCombinedUri: String? = null,
    val downloadStatus: DownloadStatus? = null,
    val syncStatus: SyncStatus? = null,
    val transactionId: String? = null,
    val syncRetryCount: Int? = null,
    val senderUserId: String? = null,
    val senderName: String? = null,
    val senderEmail: String? = null,
    val brandId: String? = null,
    val envelopeIdStamping: Boolean? = null,
    val envelopeName: String? = null,
    val emailBlurb: String? = null,
    val emailSubject: String? = null,
    val signerCanSignOnMobile: Boolean? = null,
    val is21CFRPart11: Boolean = false
)
