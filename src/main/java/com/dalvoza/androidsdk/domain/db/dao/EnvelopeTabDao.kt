package com.dalvoza.androidsdk.domain.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dalvoza.androidsdk.domain.db.models.DbEnvelopeTab

import io.reactivex.Single

/**
 * Data access object for a envelopeTab from the database.
 */
@Dao
interface EnvelopeTabDao {
    /**
     * Single emits an empty list, not an error, when no tab matches both ids.
     */
    @Query("SELECT * FROM envelopeTab WHERE recipientId == :recipientId AND envelopeId == :envelopeId")
    fun getRecipientTabs(recipientId: String, envelopeId: String): Single<List<DbEnvelopeTab>>

    @Query("SELECT * FROM envelopeTab WHERE envelopeId == :envelopeId")
    fun getAllTabs(envelopeId: String): Single<List<DbEnvelopeTab>>

    /**
     * Runs synchronously, so it must be called off the main thread unless the database allows
     * main-thread queries.
     */
    @Query("DELETE FROM envelopeTab WHERE recipientId == :recipientId AND envelopeId == :envelopeId")
    fun deleteEnvelopeRecipientTabs(recipientId: String, envelopeId: String)

    // We don't have a unique constraint defined on tabs. Insert a new tab every time this
    // method is called.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTab(tab: DbEnvelopeTab)
}
