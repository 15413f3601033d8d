/*
 * Upgrades the database from version 17 to 18 by rebuilding the envelopeDocument table under a new
 * definition while keeping its rows. migrate_17_18 is the entry point and passes the work to
 * migrateEnvelopeDocumentTable. That function copies the table into a TEMP table and reads the
 * copy with a cursor. It then drops and recreates envelopeDocument through
 * createEnvelopeDocumentTable, reinserts each row by column name and drops the copy. Failures are
 * logged under TAG and rethrown, so the migration fails instead of completing.
 */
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

    /**
     * The functions live in the companion object, so callers use
     * MigrationHelper_17_18.migrate_17_18 without creating an instance.
     */
    companion object {
        private const val TAG = "MigrationHelper_17_18"

        /**
         * Errors are logged and rethrown, so Room rolls back the migration instead of committing a
         * partly migrated table.
         */
        fun migrate_17_18(database: SupportSQLiteDatabase) {
            try {
                // Migrating envelopeDocument table
                migrateEnvelopeDocumentTable(database)
            } catch (e: SQLiteException) {
                // SQLiteException is listed before Exception so that it gets its own message; the
                // general branch handles any other failure.
                DSMLog.e(
                    TAG, "SQLiteException in migrate from database version 17 to version 18 " +
                        e.message
                )
                throw e
            } catch (e: Exception) {
                DSMLog.e(
                    TAG, "Failed to migrate database version 17 to version 18 " +
                        e.message
                )
                throw e
            }
        }

        /**
         * Only SQLiteException is caught here; any other exception reaches the general catch in
         * migrate_17_18.
         */
        private fun migrateEnvelopeDocumentTable(database: SupportSQLiteDatabase) {
            try {
                // SELECT * exposes the old column set, and each getColumnIndex lookup below relies
                // on that column existing.
                // The rows are read from a copy, because the cursor re-runs its query for each later
                // window and envelopeDocument itself is dropped and refilled below.
                database.execSQL("CREATE TEMP TABLE `envelopeDocument_old` AS SELECT * FROM `envelopeDocument`")
                val cursor = database.query("SELECT * FROM `envelopeDocument_old`")
                cursor.use {
                    // With rows present, the table is dropped, recreated and refilled; the else
                    // branch does the same without the loop, so an empty table still gets the new
                    // definition.
                    if (cursor.moveToFirst()) {
                        database.execSQL("DROP TABLE IF EXISTS `envelopeDocument`")

                        createEnvelopeDocumentTable(database)

                        // The do-while handles the row that moveToFirst already selected before it
                        // advances.
                        do {
                            val values = ContentValues()
                            // The id is copied so that each document keeps its id in the new
                            // table.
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
                            // in either fails the insert and the migration.
                            values.put(
                                "name",
                                cursor.getString(cursor.getColumnIndex("name"))
                            )
                            // "order" is an SQL keyword, so the insert key is quoted
                            values.put(
                                "`order`",
                                cursor.getColumnIndex("order").let { if (cursor.isNull(it)) null else cursor.getInt(it) }
                            )
                            // pages uses the same isNull check as order, so a stored null stays
                            // null instead of becoming a number from getInt.
                            values.put(
                                "pages",
                                cursor.getColumnIndex("pages").let { if (cursor.isNull(it)) null else cursor.getInt(it) }
                            )
                            values.put(
                                "signerMustAcknowledge",
                                cursor.getString(cursor.getColumnIndex("signerMustAcknowledge"))
                            )
                            values.put(
                                "size",
                                cursor.getInt(cursor.getColumnIndex("size")).toLong()
                            )
                            values.put(
                                "uri",
                                cursor.getString(cursor.getColumnIndex("uri"))
                            )

                            // The only unique key is id, so with CONFLICT_NONE only a repeated id,
                            // or a null in a NOT NULL column, makes this insert throw.
                            database.insert("envelopeDocument", SQLiteDatabase.CONFLICT_NONE, values)

                        } while (cursor.moveToNext())
                    } else {
                        // There are no rows to copy, but the table is still recreated under the
                        // new definition.
                        database.execSQL("DROP TABLE IF EXISTS `envelopeDocument`")

                        createEnvelopeDocumentTable(database)
                    }
                }
                // Drops the TEMP copy once use has closed the cursor that reads it.
                database.execSQL("DROP TABLE `envelopeDocument_old`")
            } catch (e: SQLiteException) {
                DSMLog.e(
                    TAG, "SQLiteException in migrate from database version 17 to version 18 " +
                        e.message
                )
                throw e
            }
        }

        /**
         * Room checks this table against its envelopeDocument entity when it opens the database,
         * so the definition and index names must match the schema Room generates.
         */
        private fun createEnvelopeDocumentTable(database: SupportSQLiteDatabase) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `envelopeDocument` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `envelopeId` TEXT NOT NULL, `documentId` INTEGER NOT NULL, `authoritativeCopy` TEXT, `docMimeType` TEXT, `name` TEXT NOT NULL, `order` INTEGER, `pages` INTEGER, `signerMustAcknowledge` TEXT, `size` INTEGER NOT NULL, `uri` TEXT NOT NULL, FOREIGN KEY(`envelopeId`) REFERENCES `envelope`(`envelopeId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_envelopeDocument_id` ON `envelopeDocument` (`id`)")

            database.execSQL("CREATE INDEX IF NOT EXISTS `index_envelopeDocument_envelopeId` ON `envelopeDocument` (`envelopeId`)")
        }
    }
}
