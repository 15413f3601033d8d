package com.dalvoza.androidsdk.domain.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Version 20 to 21: brings envelopeTab to 21's schema, keeping its rows. */
class MigrationHelper_20_21 {
    companion object {
        fun migrate_20_21(database: SupportSQLiteDatabase) {
            MigrationTables.rebuild(database, "envelopeTab")
        }
    }
}
