/*
 * Room access to template recipients, read and deleted by templateId; the insert replaces a row
 * with the same primary key.
 */
package com.dalvoza.androidsdk.domain.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvoza.androidsdk.domain.db.models.DbTemplateRecipient
import io.reactivex.Single

@Dao
interface TemplateRecipientDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecipient(recipient: DbTemplateRecipient)

    /**
     * An empty list when the template has no recipients.
     */
    @Query("SELECT * FROM templateRecipient WHERE templateId = :templateId")
    fun getTemplateRecipients(templateId: String): Single<List<DbTemplateRecipient>>

    @Query("DELETE FROM templateRecipient WHERE templateId = :templateId")
    fun deleteTemplateRecipients(templateId: String)
}
