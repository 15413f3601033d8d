package com.dalvoza.androidsdk.domain.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Version 26 to 27: brings templateTab to 27's schema, keeping its rows. */
class MigrationHelper_26_27 {
    companion object {
        fun migrate_26_27(database: SupportSQLiteDatabase) {
            MigrationTables.rebuild(database, "templateTab")
        }
    }
}
