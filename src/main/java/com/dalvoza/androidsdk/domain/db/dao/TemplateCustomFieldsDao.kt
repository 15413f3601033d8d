/*
 * Room access to template custom fields, read and deleted by templateId; the insert replaces a row
 * with the same primary key.
 */
package com.dalvoza.androidsdk.domain.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvoza.androidsdk.domain.db.models.DbTemplateCustomFields
import io.reactivex.Single

@Dao
interface TemplateCustomFieldsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCustomFields(customFields: DbTemplateCustomFields)

    /**
     * Emits an empty list when the template has none.
     */
    @Query("SELECT * FROM templateCustomFields WHERE templateId = :templateId")
    fun getTemplateCustomFields(templateId: String): Single<List<DbTemplateCustomFields>>

    @Query("DELETE FROM templateCustomFields WHERE templateId = :templateId")
    fun deleteTemplateCustomFields(templateId: String)
}
