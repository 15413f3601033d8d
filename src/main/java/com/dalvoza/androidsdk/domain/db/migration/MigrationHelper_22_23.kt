package com.dalvoza.androidsdk.domain.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Version 22 to 23: brings envelopeDocument to 23's schema, keeping its rows. */
class MigrationHelper_22_23 {
    companion object {
        fun migrate_22_23(database: SupportSQLiteDatabase) {
            MigrationTables.rebuild(database, "envelopeDocument")
        }
    }
}
