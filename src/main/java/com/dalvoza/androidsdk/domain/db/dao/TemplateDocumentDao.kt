/*
 * Room access to template documents, read and deleted per templateId; the insert replaces a row
 * with the same primary key.
 */
package com.dalvoza.androidsdk.domain.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvoza.androidsdk.domain.db.models.DbTemplateDocument
import io.reactivex.Single

@Dao
interface TemplateDocumentDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDocument(document: DbTemplateDocument)

    @Query("SELECT * FROM templateDocument WHERE templateId = :templateId")
    fun getTemplateDocuments(templateId: String): Single<List<DbTemplateDocument>>

    @Query("DELETE FROM templateDocument WHERE templateId = :templateId")
    fun deleteTemplateDocuments(templateId: String)

    /**
     * Every document's uri across all templates, unfiltered; duplicates are kept.
     */
    @Query("SELECT uri FROM templateDocument")
    fun getTemplateDocumentFileURIs(): Single<List<String>>
}
