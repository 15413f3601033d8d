/*
 * Holds the envelopeRecipient table name used by the version 19 to 20 migration.
 */
package com.dalvoza.androidsdk.domain.db.migration

object MigrationConstants {
    const val ENVELOPE_RECIPIENT_TABLE_NAME = "envelopeRecipient"
}
