package com.dalvoza.androidsdk.domain.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Version 21 to 22: brings envelopeTabListItem to 22's schema, keeping its rows. */
class MigrationHelper_21_22 {
    companion object {
        fun migrate_21_22(database: SupportSQLiteDatabase) {
            MigrationTables.rebuild(database, "envelopeTabListItem")
        }
    }
}
