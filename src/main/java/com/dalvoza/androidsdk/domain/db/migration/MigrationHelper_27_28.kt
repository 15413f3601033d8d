package com.dalvoza.androidsdk.domain.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Version 27 to 28: brings templateTabListItem to 28's schema, keeping its rows. */
class MigrationHelper_27_28 {
    companion object {
        fun migrate_27_28(database: SupportSQLiteDatabase) {
            MigrationTables.rebuild(database, "templateTabListItem")
        }
    }
}
