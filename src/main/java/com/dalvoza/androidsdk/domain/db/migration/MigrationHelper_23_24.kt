package com.dalvoza.androidsdk.domain.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Version 23 to 24: brings envelopeCustomFields to 24's schema, keeping its rows. */
class MigrationHelper_23_24 {
    companion object {
        fun migrate_23_24(database: SupportSQLiteDatabase) {
            MigrationTables.rebuild(database, "envelopeCustomFields")
        }
    }
}
