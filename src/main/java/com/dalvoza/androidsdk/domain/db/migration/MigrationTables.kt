package com.dalvoza.androidsdk.domain.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Rebuilds a table to the schema of the current database version: a new table is made, the rows
 * are copied column by column (a NOT NULL column the old table lacks gets an empty value), the old
 * table is dropped and the new one takes its name and indices. A table that does not exist yet is
 * just created.
 */
internal object MigrationTables {

    /** The current schema: each table's CREATE TABLE statement, then its CREATE INDEX statements. */
    private val SCHEMA: Map<String, List<String>> = mapOf(
    )

    fun rebuild(database: SupportSQLiteDatabase, table: String) {
        val statements = SCHEMA.getValue(table)
        val oldColumns = columns(database, table).keys
        if (oldColumns.isEmpty()) {
            statements.forEach { database.execSQL(it) }
            return
        }
        val newTable = "${table}_new"
        database.execSQL(statements[0].replaceFirst("`$table`", "`$newTable`"))
        val names = mutableListOf<String>()
        val values = mutableListOf<String>()
        val defaults = mutableListOf<Any>()
        for ((name, column) in columns(database, newTable)) {
            when {
                name in oldColumns -> {
                    names.add("`$name`")
                    values.add("`$name`")
                }
                column.second -> {
                    names.add("`$name`")
                    values.add("?")
                    defaults.add(if (column.first == "TEXT") "" else 0)
                }
            }
        }
        database.execSQL(
            "INSERT INTO `$newTable` (${names.joinToString()}) SELECT ${values.joinToString()} FROM `$table`",
            defaults.toTypedArray()
        )
        database.execSQL("DROP TABLE `$table`")
        database.execSQL("ALTER TABLE `$newTable` RENAME TO `$table`")
        statements.drop(1).forEach { database.execSQL(it) }
    }

    /** The columns of [table]: name to (declared type, NOT NULL); empty when there is no such table. */
    private fun columns(database: SupportSQLiteDatabase, table: String): Map<String, Pair<String, Boolean>> {
        val result = linkedMapOf<String, Pair<String, Boolean>>()
        database.query("PRAGMA table_info(`$table`)").use { cursor ->
            while (cursor.moveToNext()) {
                result[cursor.getString(cursor.getColumnIndexOrThrow("name"))] =
                    Pair(cursor.getString(cursor.getColumnIndexOrThrow("type")), cursor.getInt(cursor.getColumnIndexOrThrow("notnull")) == 1)
            }
        }
        return result
    }
}
