/*
 * Room access to envelope documents, read and deleted per envelope; the insert replaces a row with
 * the same primary key.
 */
package com.dalvoza.androidsdk.domain.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvoza.androidsdk.domain.db.models.DbEnvelopeDocument
import io.reactivex.Single

@Dao
interface EnvelopeDocumentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDocument(document: DbEnvelopeDocument)

    @Query("SELECT * FROM envelopeDocument WHERE envelopeId = :envelopeId")
    fun getEnvelopeDocuments(envelopeId: String): Single<List<DbEnvelopeDocument>>

    @Query("DELETE FROM envelopeDocument WHERE envelopeId = :envelopeId")
    fun deleteEnvelopeDocuments(envelopeId: String)

    /**
     * Every document's uri across all envelopes, not filtered by envelope; an empty table gives an
     * empty list.
     */
    @Query("SELECT uri FROM envelopeDocument")
    fun getEnvelopeDocumentFileURIs(): Single<List<String>>
}
