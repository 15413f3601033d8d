/*
 * Room access to tabs of template recipients, keyed by recipientId and templateId together.
 */
package com.dalvoza.androidsdk.domain.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvoza.androidsdk.domain.db.models.DbTemplateTab
import io.reactivex.Single

@Dao
interface TemplateTabDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTab(tab: DbTemplateTab)

    @Query("SELECT * FROM templateTab WHERE recipientId = :recipientId AND templateId = :templateId")
    fun getRecipientTabs(recipientId: String, templateId: String): Single<List<DbTemplateTab>>

    /**
     * Argument order differs from the read above, with templateId first here; both are Strings, so
     * a swap still compiles.
     */
    @Query("DELETE FROM templateTab WHERE templateId = :templateId AND recipientId = :recipientId")
    fun deleteTemplateRecipientTabs(templateId: String, recipientId: String)
}
