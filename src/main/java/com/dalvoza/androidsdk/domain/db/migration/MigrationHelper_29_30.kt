package com.dalvoza.androidsdk.domain.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Version 29 to 30: brings consumerDisclosure to 30's schema, keeping its rows. */
class MigrationHelper_29_30 {
    companion object {
        fun migrate_29_30(database: SupportSQLiteDatabase) {
            MigrationTables.rebuild(database, "consumerDisclosure")
        }
    }
}
