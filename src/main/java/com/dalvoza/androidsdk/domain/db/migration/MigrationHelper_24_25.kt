package com.dalvoza.androidsdk.domain.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Version 24 to 25: brings template to 25's schema, keeping its rows. */
class MigrationHelper_24_25 {
    companion object {
        fun migrate_24_25(database: SupportSQLiteDatabase) {
            MigrationTables.rebuild(database, "template")
        }
    }
}
