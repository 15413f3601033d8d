package com.dalvoza.androidsdk.domain.db.migration

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException

import androidx.sqlite.db.SupportSQLiteDatabase

import com.dalvoza.androidsdk.core.util.DSMLog

/**
 * Migration for database version 17 to version 18
 */
class MigrationHelper_17_18 {

    companion object {
        private const val TAG = "MigrationHelper_17_18"

        /**
         * Errors are logged, not rethrown, so the caller never sees a failure from this step.
         */
        fun migrate_17_18(database: SupportSQLiteDatabase) {
            try {
                // Migrating envelopeDocument table
                migrateEnvelopeDocumentTable(database)
            } catch (e: SQLiteException) {
                DSMLog.e(
                    TAG, "SQLiteException in migrate from database version 17 to version 18 " +
                        e.message
                )
            } catch (e: Exception) {
                DSMLog.e(
                    TAG, "Failed to migrate database version 17 to version 18 " +
                        e.message
                )
            }
        }

        private fun migrateEnvelopeDocumentTable(database: SupportSQLiteDatabase) {
            try {
                // SELECT * exposes the old column set, and each getColumnIndex lookup below relies
                // on that column existing.
                val cursor = database.query("SELECT * FROM envelopeDocument")
                cursor.use {
                    // A non-empty table is dropped, recreated and then refilled row by row; an
                    // empty one is only rebuilt, in the else branch.
                    if (cursor.moveToFirst()) {
                        database.execSQL("DROP TABLE IF EXISTS `envelopeDocument`")

                        createEnvelopeDocumentTable(database)

                        do {
                            val values = ContentValues()
                            // The old id is kept, so AUTOINCREMENT resumes after the highest
                            // copied id.
                            values.put(
                                "id",
                                cursor.getInt(cursor.getColumnIndex("id"))
                            )
                            values.put(
                                "envelopeId",
                                cursor.getString(cursor.getColumnIndex("envelopeId"))
                            )
                            values.put(
                                "documentId",
                                cursor.getLong(cursor.getColumnIndex("documentId"))
                            )
                            values.put(
                                "authoritativeCopy",
                                cursor.getString(cursor.getColumnIndex("authoritativeCopy"))
                            )
                            values.put(
                                "docMimeType",
                                cursor.getString(cursor.getColumnIndex("docMimeType"))
                            )
                            // name and uri are NOT NULL in the new table, so an old row with null
                            // in either cannot be inserted.
                            values.put(
                                "name",
                                cursor.getString(cursor.getColumnIndex("name"))
                            )
                            // "order" is an SQL keyword, so the insert key is quoted
                            values.put(
                                "`order`",
                                cursor.getInt(cursor.getColumnIndex("order"))
                            )
                            values.put(
                                "pages",
                                cursor.getInt(cursor.getColumnIndex("pages"))
                            )
                            values.put(
                                "signerMustAcknowledge",
                                cursor.getString(cursor.getColumnIndex("signerMustAcknowledge"))
                            )
                            // size is read as Int and stored as Long in the INTEGER NOT NULL
                            // column.
                            values.put(
                                "size",
                                cursor.getInt(cursor.getColumnIndex("size")).toLong()
                            )
                            values.put(
                                "uri",
                                cursor.getString(cursor.getColumnIndex("uri"))
                            )

                            database.insert("envelopeDocument", SQLiteDatabase.CONFLICT_NONE, values)

                        } while (cursor.moveToNext())
                    } else {
                        database.execSQL("DROP TABLE IF EXISTS `envelopeDocument`")

                        createEnvelopeDocumentTable(database)
                    }
                }
            } catch (e: SQLiteException) {
                DSMLog.e(
                    TAG, "SQLiteException in migrate from database version 17 to version 18 " +
                        e.message
                )
            }
        }

        private fun createEnvelopeDocumentTable(database: SupportSQLiteDatabase) {
            // Must match Room's version 18 envelopeDocument entity, including the foreign key and
            // both indices, or schema validation fails.
            database.execSQL("CREATE TABLE IF NOT EXISTS `envelopeDocument` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `envelopeId` TEXT NOT NULL, `documentId` INTEGER NOT NULL, `authoritativeCopy` TEXT, `docMimeType` TEXT, `name` TEXT NOT NULL, `order` INTEGER, `pages` INTEGER, `signerMustAcknowledge` TEXT, `size` INTEGER NOT NULL, `uri` TEXT NOT NULL, FOREIGN KEY(`envelopeId`) REFERENCES `envelope`(`envelopeId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_envelopeDocument_id` ON `envelopeDocument` (`id`)")

            database.execSQL("CREATE INDEX IF NOT EXISTS `index_envelopeDocument_envelopeId` ON `envelopeDocument` (`envelopeId`)")
        }
    }
}
