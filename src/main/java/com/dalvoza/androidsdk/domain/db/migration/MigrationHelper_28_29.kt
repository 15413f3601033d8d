package com.dalvoza.androidsdk.domain.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Version 28 to 29: brings templateCustomFields, templateDocument to 29's schema, keeping its rows. */
class MigrationHelper_28_29 {
    companion object {
        fun migrate_28_29(database: SupportSQLiteDatabase) {
            MigrationTables.rebuild(database, "templateCustomFields")
            MigrationTables.rebuild(database, "templateDocument")
        }
    }
}
