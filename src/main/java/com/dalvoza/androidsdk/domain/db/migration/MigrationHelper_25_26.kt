package com.dalvoza.androidsdk.domain.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Version 25 to 26: brings templateRecipient to 26's schema, keeping its rows. */
class MigrationHelper_25_26 {
    companion object {
        fun migrate_25_26(database: SupportSQLiteDatabase) {
            MigrationTables.rebuild(database, "templateRecipient")
        }
    }
}
