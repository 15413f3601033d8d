/*
 * Room access to custom fields of envelopes, read and deleted by envelopeId; the insert replaces a
 * row with the same primary key.
 */
package com.dalvoza.androidsdk.domain.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvoza.androidsdk.domain.db.models.DbEnvelopeCustomFields
import io.reactivex.Single

@Dao
interface EnvelopeCustomFieldsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCustomFields(customFields: DbEnvelopeCustomFields)

    /**
     * Emits an empty list, not an error, when the envelope has no rows.
     */
    @Query("SELECT * FROM envelopeCustomFields WHERE envelopeId = :envelopeId")
    fun getEnvelopeCustomFields(envelopeId: String): Single<List<DbEnvelopeCustomFields>>

    @Query("DELETE FROM envelopeCustomFields WHERE envelopeId = :envelopeId")
    fun deleteEnvelopeCustomFields(envelopeId: String)
}
