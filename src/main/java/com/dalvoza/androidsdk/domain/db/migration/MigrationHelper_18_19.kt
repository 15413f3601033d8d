package com.dalvoza.androidsdk.domain.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Version 18 to 19: brings envelope to 19's schema, keeping its rows. */
class MigrationHelper_18_19 {
    companion object {
        fun migrate_18_19(database: SupportSQLiteDatabase) {
            MigrationTables.rebuild(database, "envelope")
        }
    }
}
