package com.dalvoza.androidsdk.domain.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Version 19 to 20: brings envelopeRecipient to 20's schema, keeping its rows. */
class MigrationHelper_19_20 {
    companion object {
        fun migrate_19_20(database: SupportSQLiteDatabase) {
            MigrationTables.rebuild(database, MigrationConstants.ENVELOPE_RECIPIENT_TABLE_NAME)
        }
    }
}
