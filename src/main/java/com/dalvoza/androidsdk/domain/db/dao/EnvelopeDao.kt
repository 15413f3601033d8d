/*
 * Room access to the envelope table: insert replaces by primary key, update changes only a row
 * whose key already exists, and rows are read or deleted by envelopeId.
 */
package com.dalvoza.androidsdk.domain.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvoza.androidsdk.domain.db.models.DbEnvelope
import io.reactivex.Single

@Dao
interface EnvelopeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEnvelope(envelope: DbEnvelope)

    @Update
    fun updateEnvelope(envelope: DbEnvelope)

    /**
     * With no matching row the Single fails with Room's EmptyResultSetException.
     */
    @Query("SELECT * FROM envelope WHERE envelopeId = :envelopeId")
    fun getEnvelopeById(envelopeId: String): Single<DbEnvelope>

    @Query("SELECT envelopeId FROM envelope WHERE syncStatus IN (:syncStatusList)")
    fun getEnvelopesBySyncStatus(syncStatusList: List<com.dalvoza.androidsdk.util.SyncStatus>): Single<List<String>>

    @Query("DELETE FROM envelope WHERE envelopeId = :envelopeId")
    fun deleteEnvelope(envelopeId: String)
}
