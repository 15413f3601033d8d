/*
 * Upgrades the Room database from version 13 to 17. migrate_13_17 is the entry point: it adds
 * roleName to the envelope recipient table, rebuilds envelopeTab while carrying its rows across,
 * then drops and recreates templateTab and templateTabListItem empty. A row-keeping rebuild copies
 * the old table into a TEMP table and reads every row through a cursor. It then drops the
 * original, recreates it with the new columns and indices, reinserts each row by column name with
 * fixed values for maxLength and scaleValue, and finally drops the copy. The create helpers use
 * CREATE TABLE IF NOT EXISTS, so they only take effect after the old table has been dropped;
 * errors are logged under TAG and rethrown.
 */
package com.dalvoza.androidsdk.domain.db.migration

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException

import androidx.sqlite.db.SupportSQLiteDatabase

import com.dalvoza.androidsdk.core.util.DSMLog

/**
 * Holds only a companion object, so its migration functions are called on the class itself without
 * an instance.
 */
class MigrationHelper{

    companion object{
        /**
         * Tag passed to every DSMLog.e call in this class.
         */
        const val TAG = "MigrationHelper"

        /**
         * Migration for database version 13 to version 17
         *
         * @param database the database instance
         */
        fun migrate_13_17(database: SupportSQLiteDatabase) {
            // Every failure is logged and rethrown, so Room rolls back the whole migration instead
            // of committing a partly migrated schema.
            try {
                // Existing recipient rows get NULL in the new roleName column, since ADD COLUMN is
                // given no default value.
                database.execSQL("ALTER TABLE " + MigrationConstants.ENVELOPE_RECIPIENT_TABLE_NAME +"  ADD COLUMN roleName TEXT")

                // envelopeTab rows are carried across into the new column set by
                // migrateEnvelopeTabTable.
                migrateEnvelopeTabTable(database)
                // templateTab must be dropped before createTemplateTabTable, because CREATE TABLE
                // IF NOT EXISTS would otherwise keep the old table and schema; any stored template
                // tabs are discarded here rather than copied.
                database.execSQL("DROP TABLE IF EXISTS `templateTab`")
                createTemplateTabTable(database)

                // templateTabListItem rows are discarded too, as the helper drops the table before
                // recreating it.
                dropAndCreateTemplateTabListTable(database)
            } catch (e: SQLiteException) {
                // This branch must stay above the Exception branch, because SQLiteException is
                // itself an Exception and a later branch would never receive it.
                DSMLog.e(
                    TAG, "SQLiteException in migrate from database version 13 to version 17 " +
                            e.message
                )
                throw e
            } catch (e: Exception) {
                // Any other exception, including ones that pass through the helpers'
                // SQLiteException-only catches, is logged here with a different message before
                // being rethrown.
                DSMLog.e(
                    TAG, "Failed to migrate database version 13 to version 17 " +
                            e.message
                )
                throw e
            }
        }

        // Drop the existing envelopeTab table and mapped new table columns with old column values
        private fun migrateEnvelopeTabTable(database: SupportSQLiteDatabase) {
            // Only SQLiteException is caught here; other exceptions go straight up to
            // migrate_13_17.
            try {
                // SELECT * exposes the old column set, so each getColumnIndex lookup below needs
                // that column to exist in the old table.
                // The rows are read from a copy, because the cursor re-runs its query for each later
                // window and envelopeTab itself is dropped and refilled below.
                database.execSQL("CREATE TEMP TABLE `envelopeTab_old` AS SELECT * FROM `envelopeTab`")
                val cursor = database.query("SELECT * FROM `envelopeTab_old`")
                cursor.use {
                    // An empty old table skips the copy loop, but the table is still dropped and
                    // recreated so the schema change applies either way.
                    if (!cursor.moveToFirst()) {
                        database.execSQL("DROP TABLE IF EXISTS `envelopeTab`")

                        createEnvelopeTabTable(database)

                    } else {

                        //if the table has rows then copy them into the new table
                        database.execSQL("DROP TABLE IF EXISTS `envelopeTab`")

                        // The new table exists before the loop starts, so each insert targets the
                        // new column set.
                        createEnvelopeTabTable(database)

                        // A do-while handles the row that moveToFirst already selected; a plain
                        // while (moveToNext()) loop would skip the first row.
                        do {
                            // A new ContentValues per row keeps a key set for one row from
                            // carrying into the next.
                            val values = ContentValues()
                            // Copying id keeps each tab's id unchanged; with AUTOINCREMENT, SQLite
                            // then hands out later ids above the largest copied one.
                            values.put(
                                "id",
                                cursor.getInt(cursor.getColumnIndex("id"))
                            )
                            // documentId and recipientId are read with getLong, so values wider
                            // than an Int are not narrowed on the way into the INTEGER NOT NULL
                            // columns.
                            values.put(
                                "documentId",
                                cursor.getLong(cursor.getColumnIndex("documentId"))
                            )
                            values.put(
                                "recipientId",
                                cursor.getLong(cursor.getColumnIndex("recipientId"))
                            )
                            values.put(
                                "envelopeId",
                                cursor.getString(cursor.getColumnIndex("envelopeId"))
                            )
                            values.put(
                                "xPosition",
                                cursor.getInt(cursor.getColumnIndex("xPosition"))
                            )
                            values.put(
                                "yPosition",
                                cursor.getInt(cursor.getColumnIndex("yPosition"))
                            )
                            // height and width are REAL columns, so they are copied as Float; a
                            // null in a nullable column stays null.
                            values.put(
                                "height",
                                cursor.getColumnIndex("height").let { if (cursor.isNull(it)) null else cursor.getFloat(it) }
                            )
                            values.put(
                                "width",
                                cursor.getColumnIndex("width").let { if (cursor.isNull(it)) null else cursor.getFloat(it) }
                            )
                            values.put(
                                "type",
                                cursor.getInt(cursor.getColumnIndex("type"))
                            )
                            // tabIdUuid is TEXT NOT NULL in the new table, so a null here would
                            // fail the insert and the migration.
                            values.put(
                                "tabIdUuid",
                                cursor.getString(cursor.getColumnIndex("tabIdUuid"))
                            )
                            values.put(
                                "tabLabel",
                                cursor.getString(cursor.getColumnIndex("tabLabel"))
                            )
                            // getInt returns a primitive and cannot express null, so the isNull
                            // check keeps a stored null as null for this nullable column.
                            values.put(
                                "pageNumber",
                                cursor.getColumnIndex("pageNumber").let { if (cursor.isNull(it)) null else cursor.getInt(it) }
                            )
                            values.put(
                                "name",
                                cursor.getString(cursor.getColumnIndex("name"))
                            )
                            values.put(
                                "optional",
                                cursor.getColumnIndex("optional").let { if (cursor.isNull(it)) null else cursor.getInt(it) }
                            )
                            values.put(
                                "groupName",
                                cursor.getString(cursor.getColumnIndex("groupName"))
                            )
                            values.put(
                                "value",
                                cursor.getString(cursor.getColumnIndex("value"))
                            )
                            values.put("locked",
                                cursor.getColumnIndex("locked").let { if (cursor.isNull(it)) null else cursor.getInt(it) })
                            values.put(
                                "validationPattern",
                                cursor.getString(cursor.getColumnIndex("validationPattern"))
                            )
                            values.put(
                                "validationMessage",
                                cursor.getString(cursor.getColumnIndex("validationMessage"))
                            )
                            values.put(
                                "stampType",
                                cursor.getColumnIndex("stampType").let { if (cursor.isNull(it)) null else cursor.getInt(it) }
                            )
                            //mapping additional columns
                            values.put("maxLength", 0)
                            // Every copied row gets maxLength 0 and scaleValue 1.0, the two
                            // columns not read from the old row.
                            values.put("scaleValue", 1f)

                            // CONFLICT_NONE adds no conflict clause; envelopeTab's only unique key
                            // is id, so among unique constraints only a repeated id could make
                            // this insert fail.
                            database.insert("envelopeTab", SQLiteDatabase.CONFLICT_NONE, values)

                        } while (cursor.moveToNext())
                    }
                }
                // The copy is dropped only after use has closed the cursor that reads it.
                database.execSQL("DROP TABLE `envelopeTab_old`")

            } catch (e: SQLiteException) {
                // This error is logged and rethrown, so migrate_13_17 stops and the migration
                // rolls back.
                DSMLog.e(
                    TAG, "SQLiteException in migrate from database version 13 to version 17 " +
                            e.message
                )
                throw e
            }
        }

        // Drop the existing templateTab table and mapped new table columns with old column values
        private fun migrateTemplateTabTable(database: SupportSQLiteDatabase) {
            // Follows the same copy, drop, recreate and reinsert steps as migrateEnvelopeTabTable,
            // with templateId in place of envelopeId.
            try {
                // The rows are read from a copy, because the cursor re-runs its query for each later
                // window and templateTab itself is dropped and refilled below.
                database.execSQL("CREATE TEMP TABLE `templateTab_old` AS SELECT * FROM `templateTab`")
                val cursor = database.query("SELECT * FROM `templateTab_old`")
                cursor.use {
                    if (!cursor.moveToFirst()) {
                        database.execSQL("DROP TABLE IF EXISTS `templateTab`")

                        createTemplateTabTable(database)

                    } else {

                        //if the table has rows then copy them into the new table
                        database.execSQL("DROP TABLE IF EXISTS `templateTab`")

                        createTemplateTabTable(database)

                        do {
                            val values = ContentValues()
                            values.put(
                                "id",
                                cursor.getInt(cursor.getColumnIndex("id"))
                            )
                            values.put(
                                "documentId",
                                cursor.getLong(cursor.getColumnIndex("documentId"))
                            )
                            values.put(
                                "recipientId",
                                cursor.getLong(cursor.getColumnIndex("recipientId"))
                            )
                            // templateId is TEXT NOT NULL in the new table and is also its foreign
                            // key to template.
                            values.put(
                                "templateId",
                                cursor.getString(cursor.getColumnIndex("templateId"))
                            )
                            values.put(
                                "xPosition",
                                cursor.getInt(cursor.getColumnIndex("xPosition"))
                            )
                            values.put(
                                "yPosition",
                                cursor.getInt(cursor.getColumnIndex("yPosition"))
                            )
                            values.put(
                                "height",
                                cursor.getColumnIndex("height").let { if (cursor.isNull(it)) null else cursor.getFloat(it) }
                            )
                            values.put(
                                "width",
                                cursor.getColumnIndex("width").let { if (cursor.isNull(it)) null else cursor.getFloat(it) }
                            )
                            values.put(
                                "type",
                                cursor.getInt(cursor.getColumnIndex("type"))
                            )
                            values.put(
                                "tabIdUuid",
                                cursor.getString(cursor.getColumnIndex("tabIdUuid"))
                            )
                            values.put(
                                "tabLabel",
                                cursor.getString(cursor.getColumnIndex("tabLabel"))
                            )
                            values.put(
                                "pageNumber",
                                cursor.getColumnIndex("pageNumber").let { if (cursor.isNull(it)) null else cursor.getInt(it) }
                            )
                            values.put(
                                "name",
                                cursor.getString(cursor.getColumnIndex("name"))
                            )
                            values.put(
                                "optional",
                                cursor.getColumnIndex("optional").let { if (cursor.isNull(it)) null else cursor.getInt(it) }
                            )
                            values.put(
                                "groupName",
                                cursor.getString(cursor.getColumnIndex("groupName"))
                            )
                            values.put(
                                "locked",
                                cursor.getColumnIndex("locked").let { if (cursor.isNull(it)) null else cursor.getInt(it) }
                            )
                            values.put(
                                "validationPattern",
                                cursor.getString(cursor.getColumnIndex("validationPattern"))
                            )
                            values.put(
                                "validationMessage",
                                cursor.getString(cursor.getColumnIndex("validationMessage"))
                            )
                            // ContentValues are matched to columns by name, so putting value after
                            // validationMessage here does not change which column it fills.
                            values.put("value", cursor.getString(cursor.getColumnIndex("value")))
                            values.put(
                                "stampType",
                                cursor.getColumnIndex("stampType").let { if (cursor.isNull(it)) null else cursor.getInt(it) }
                            )
                            //mapping additional columns
                            values.put("maxLength", 0)
                            values.put("scaleValue", 1f)

                            // The unique index on (templateId, recipientId, tabIdUuid) fails the
                            // insert, and so the migration, for a second old row sharing them.
                            database.insert("templateTab", SQLiteDatabase.CONFLICT_NONE, values)

                        } while (cursor.moveToNext())
                    }
                }
                // Dropping the TEMP copy leaves only the rebuilt templateTab.
                database.execSQL("DROP TABLE `templateTab_old`")

            } catch (e: SQLiteException) {
                DSMLog.e(
                    TAG, "SQLiteException in migrate from database version 13 to version 17 " +
                            e.message
                )
                throw e
            }
        }

        // Helper method to create templateTab table and its indices
        private fun createTemplateTabTable(database: SupportSQLiteDatabase) {
            // Room checks migrated tables against its entities when it opens the database, so the
            // columns, types, nullability, foreign key and index names here must match the schema
            // Room generates. ON DELETE CASCADE removes a template's tabs when its template row is
            // deleted, provided foreign keys are enforced.
            database.execSQL("CREATE TABLE IF NOT EXISTS `templateTab` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`documentId` INTEGER NOT NULL, `recipientId` INTEGER NOT NULL, `templateId` TEXT NOT NULL," +
                    " `xPosition` INTEGER NOT NULL, `yPosition` INTEGER NOT NULL, `height` REAL, `width` REAL," +
                    " `type` INTEGER NOT NULL, `tabIdUuid` TEXT NOT NULL, `tabLabel` TEXT, `pageNumber` INTEGER," +
                    " `name` TEXT, `optional` INTEGER, `groupName` TEXT, `locked` INTEGER, `validationPattern` TEXT," +
                    " `validationMessage` TEXT, `value` TEXT, `stampType` INTEGER," +
                    " `maxLength` INTEGER, `scaleValue` REAL," +
                    " FOREIGN KEY(`templateId`) REFERENCES `template`(`templateId`) ON UPDATE NO ACTION ON DELETE CASCADE )"
            )

            // Unlike envelopeTab, templateTab allows only one row per templateId, recipientId and
            // tabIdUuid combination.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_templateTab_templateId_recipientId_tabIdUuid` ON `templateTab` (`templateId`, `recipientId`, `tabIdUuid`)")

            database.execSQL("CREATE INDEX IF NOT EXISTS `index_templateTab_documentId` ON `templateTab` (`documentId`)")

            database.execSQL("CREATE INDEX IF NOT EXISTS `index_templateTab_recipientId` ON `templateTab` (`recipientId`)")

            database.execSQL("CREATE INDEX IF NOT EXISTS `index_templateTab_templateId` ON `templateTab` (`templateId`)")
        }

        // Helper method to create envelopeTab table and its indices
        private fun createEnvelopeTabTable(database: SupportSQLiteDatabase) {
            // Same columns as templateTab, with envelopeId in place of templateId and a foreign
            // key to envelope. It has no unique index, so insertTab's REPLACE strategy can only
            // conflict on id.
            database.execSQL("CREATE TABLE IF NOT EXISTS `envelopeTab` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `documentId` " +
                    "INTEGER NOT NULL, `recipientId` INTEGER NOT NULL, `envelopeId` TEXT NOT NULL, `xPosition` INTEGER NOT NULL, `yPosition`" +
                    " INTEGER NOT NULL, `height` REAL, `width` REAL, `type` INTEGER NOT NULL, `tabIdUuid` TEXT NOT NULL, `tabLabel` TEXT, " +
                    "`pageNumber` INTEGER, `name` TEXT, `optional` INTEGER," +
                    " `groupName` TEXT, `value` TEXT, `locked` INTEGER, `validationPattern` TEXT, `validationMessage` TEXT, `stampType` INTEGER, `maxLength` INTEGER, `scaleValue` REAL," +
                    " FOREIGN KEY(`envelopeId`) REFERENCES `envelope`(`envelopeId`) ON UPDATE NO ACTION ON DELETE CASCADE )"
            )

            database.execSQL("CREATE INDEX IF NOT EXISTS `index_envelopeTab_documentId` ON `envelopeTab` (`documentId`)")

            database.execSQL("CREATE INDEX IF NOT EXISTS `index_envelopeTab_recipientId` ON `envelopeTab` (`recipientId`)")

            database.execSQL("CREATE INDEX IF NOT EXISTS `index_envelopeTab_envelopeId` ON `envelopeTab` (`envelopeId`)")
        }

        // Helper method to create templateTabListItem table; replaces the current table
        private fun dropAndCreateTemplateTabListTable(database: SupportSQLiteDatabase) {
            // The drop is required because the CREATE below uses IF NOT EXISTS and would otherwise
            // keep the old table and its rows.
            database.execSQL("DROP TABLE IF EXISTS `templateTabListItem`")

            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `templateTabListItem` (" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`templateId` TEXT NOT NULL, " +
                        "`tabIdUuid` TEXT NOT NULL, " +
                        "`text` TEXT NOT NULL, " +
                        "`value` TEXT NOT NULL, " +
                        "`selected` INTEGER NOT NULL" +
                        ")"
            )

            // Two rows with the same templateId and tabIdUuid cannot share the same text.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_templateTabListItem_templateId_tabIdUuid_text` ON `templateTabListItem` (`templateId`, `tabIdUuid`, `text`)")

            database.execSQL("CREATE INDEX IF NOT EXISTS `index_templateTabListItem_templateId` ON `templateTabListItem` (`templateId`)")

            database.execSQL("CREATE INDEX IF NOT EXISTS `index_templateTabListItem_tabIdUuid` ON `templateTabListItem` (`tabIdUuid`)")
        }
    }

}
