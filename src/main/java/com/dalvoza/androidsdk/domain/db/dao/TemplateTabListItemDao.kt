/*
 * Room access to list items of template tabs; the insert replaces by primary key, and reads match
 * tabIdUuid alone, with no templateId.
 */
package com.dalvoza.androidsdk.domain.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvoza.androidsdk.domain.db.models.DbTemplateTabListItem
import io.reactivex.Single

@Dao
interface TemplateTabListItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTabListItem(item: DbTemplateTabListItem)

    /**
     * An empty list when the tab has no items.
     */
    @Query("SELECT * FROM templateTabListItem WHERE tabIdUuid = :tabIdUuid")
    fun getTabListItems(tabIdUuid: String): Single<List<DbTemplateTabListItem>>
}
