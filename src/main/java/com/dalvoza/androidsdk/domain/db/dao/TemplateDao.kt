/*
 * Room access to cached templates: insert replaces by primary key, rows are found by id or by
 * download status, and they are deleted by id.
 */
package com.dalvoza.androidsdk.domain.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvoza.androidsdk.domain.db.models.DbTemplate
import io.reactivex.Single

@Dao
interface TemplateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTemplate(template: DbTemplate)

    /**
     * Changes only the downloadStatus column; an unknown templateId changes no row and raises no
     * error.
     */
    @Query("UPDATE template SET downloadStatus = :downloadStatus WHERE templateId = :templateId")
    fun updateTemplateWithDowloadStatus(templateId: String, downloadStatus: com.dalvoza.androidsdk.util.DownloadStatus)

    /**
     * With no matching row the Single fails with Room's EmptyResultSetException.
     */
    @Query("SELECT * FROM template WHERE templateId = :templateId")
    fun getTemplateById(templateId: String): Single<DbTemplate>

    @Query("SELECT * FROM template WHERE downloadStatus = :downloadStatus")
    fun getTemplatesByDownloadStatus(downloadStatus: com.dalvoza.androidsdk.util.DownloadStatus): Single<List<DbTemplate>>

    @Query("DELETE FROM template WHERE templateId = :templateId")
    fun deleteTemplate(templateId: String)
}
