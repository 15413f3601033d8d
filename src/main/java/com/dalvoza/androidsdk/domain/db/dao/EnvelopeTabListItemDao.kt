/*
 * Room access to list items of envelope tabs; reads and deletes need both envelopeId and
 * tabIdUuid, so one tab's items can be replaced without touching other tabs.
 */
package com.dalvoza.androidsdk.domain.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvoza.androidsdk.domain.db.models.DbEnvelopeTabListItem
import io.reactivex.Single

@Dao
interface EnvelopeTabListItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTabListItem(item: DbEnvelopeTabListItem)

    /**
     * An empty list when the tab has no items.
     */
    @Query("SELECT * FROM envelopeTabListItem WHERE envelopeId = :envelopeId AND tabIdUuid = :tabIdUuid")
    fun getTabListItems(envelopeId: String, tabIdUuid: String): Single<List<DbEnvelopeTabListItem>>

    @Query("DELETE FROM envelopeTabListItem WHERE envelopeId = :envelopeId AND tabIdUuid = :tabIdUuid")
    fun deleteTabListItems(envelopeId: String, tabIdUuid: String)
}
