/*
 * Room access to envelope recipients, read and deleted per envelopeId.
 */
package com.dalvoza.androidsdk.domain.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvoza.androidsdk.domain.db.models.DbEnvelopeRecipient
import io.reactivex.Single

@Dao
interface EnvelopeRecipientDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecipient(recipient: DbEnvelopeRecipient)

    /**
     * Changes only a row whose primary key matches; unlike the REPLACE insert, it adds nothing
     * when none does.
     */
    @Update
    fun updateRecipient(recipient: DbEnvelopeRecipient)

    @Query("SELECT * FROM envelopeRecipient WHERE envelopeId = :envelopeId")
    fun getEnvelopeRecipients(envelopeId: String): Single<List<DbEnvelopeRecipient>>

    @Query("DELETE FROM envelopeRecipient WHERE envelopeId = :envelopeId")
    fun deleteEnvelopeRecipients(envelopeId: String)
}
