package com.dalvoza.androidsdk.domain.db.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Rebuilds a table to the schema of the current database version: a new table is made, the rows
 * are copied column by column (a NOT NULL column the old table lacks gets an empty value), the old
 * table is dropped and the new one takes its name and indices. A table that does not exist yet is
 * just created.
 */
internal object MigrationTables {

    /** The current schema: each table's CREATE TABLE statement, then its CREATE INDEX statements. */
    private val SCHEMA: Map<String, List<String>> = mapOf(
        "envelope" to listOf(
            "CREATE TABLE IF NOT EXISTS `envelope` (`envelopeId` TEXT NOT NULL, `status` INTEGER NOT NULL, `hasServerAssignedId` INTEGER NOT NULL, `createdDateTime` INTEGER, `documentsUri` TEXT, `documentsCombinedUri` TEXT, `downloadStatus` INTEGER, `syncStatus` INTEGER, `transactionId` TEXT, `syncRetryCount` INTEGER, `senderUserId` TEXT, `senderName` TEXT, `senderEmail` TEXT, `brandId` TEXT, `envelopeIdStamping` INTEGER, `envelopeName` TEXT, `emailBlurb` TEXT, `emailSubject` TEXT, `signerCanSignOnMobile` INTEGER, `is21CFRPart11` INTEGER NOT NULL, PRIMARY KEY(`envelopeId`))"
        ),
        "envelopeDocument" to listOf(
            "CREATE TABLE IF NOT EXISTS `envelopeDocument` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `envelopeId` TEXT NOT NULL, `documentId` TEXT NOT NULL, `name` TEXT NOT NULL, `order` INTEGER, `pages` INTEGER, `size` INTEGER NOT NULL, `uri` TEXT NOT NULL, `docMimeType` TEXT, `documentPdfBytes` BLOB, FOREIGN KEY(`envelopeId`) REFERENCES `envelope`(`envelopeId`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_envelopeDocument_id` ON `envelopeDocument` (`id`)",
            "CREATE INDEX IF NOT EXISTS `index_envelopeDocument_envelopeId` ON `envelopeDocument` (`envelopeId`)"
        ),
        "envelopeRecipient" to listOf(
            "CREATE TABLE IF NOT EXISTS `envelopeRecipient` (`recipientId` TEXT NOT NULL, `envelopeId` TEXT NOT NULL, `routingOrder` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `email` TEXT, `hostName` TEXT, `hostEmail` TEXT, `note` TEXT, `canSignOffline` INTEGER, `clientUserId` TEXT, `deliveryMethod` TEXT, `signedDateTime` INTEGER, `signedOffline` INTEGER, `deviceModel` TEXT, `deviceName` TEXT, `gpsLatitude` REAL, `gpsLongitude` REAL, `offlineSigningHash` TEXT, `accountESignId` TEXT, `signWithPhotoImage` BLOB, `status` INTEGER, `recipientIdGuid` TEXT, `signingGroupId` TEXT, `signingGroupName` TEXT, `emailBody` TEXT, `emailSubject` TEXT, `emailSupportedLanguage` TEXT, `ipsType` INTEGER, `recipientSignatureProvider` TEXT, `userId` TEXT, `roleName` TEXT, `eSignAgreement` TEXT, PRIMARY KEY(`envelopeId`, `recipientId`))"
        ),
        "envelopeTab" to listOf(
            "CREATE TABLE IF NOT EXISTS `envelopeTab` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `documentId` TEXT NOT NULL, `recipientId` TEXT NOT NULL, `envelopeId` TEXT NOT NULL, `xPosition` INTEGER, `yPosition` INTEGER, `height` REAL, `width` REAL, `type` INTEGER NOT NULL, `tabIdUuid` TEXT NOT NULL, `tabLabel` TEXT, `pageNumber` INTEGER, `name` TEXT, `optional` INTEGER, `groupName` TEXT, `value` TEXT, `locked` INTEGER, `validationPattern` TEXT, `validationMessage` TEXT, `stampType` INTEGER, `maxLength` INTEGER, `scaleValue` REAL, `paymentsAvailable` INTEGER, `disableAutoSize` INTEGER, `font` TEXT, `fontColor` TEXT, `fontSize` TEXT, `anchorString` TEXT, `anchorUnits` TEXT, `anchorXOffset` INTEGER, `anchorYOffset` INTEGER, `anchorIgnoreIfNotPresent` INTEGER, `anchorCaseSensitive` INTEGER, `tooltip` TEXT, `tabGroupLabel` TEXT, `minimumRequired` INTEGER, `maximumAllowed` INTEGER, `groupRule` TEXT, `groupLabel` TEXT, FOREIGN KEY(`envelopeId`) REFERENCES `envelope`(`envelopeId`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_envelopeTab_documentId` ON `envelopeTab` (`documentId`)",
            "CREATE INDEX IF NOT EXISTS `index_envelopeTab_recipientId` ON `envelopeTab` (`recipientId`)",
            "CREATE INDEX IF NOT EXISTS `index_envelopeTab_envelopeId` ON `envelopeTab` (`envelopeId`)"
        ),
        "envelopeTabListItem" to listOf(
            "CREATE TABLE IF NOT EXISTS `envelopeTabListItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `envelopeId` TEXT NOT NULL, `tabIdUuid` TEXT NOT NULL, `text` TEXT NOT NULL, `value` TEXT NOT NULL, `selected` INTEGER NOT NULL)",
            "CREATE INDEX IF NOT EXISTS `index_envelopeTabListItem_envelopeId` ON `envelopeTabListItem` (`envelopeId`)",
            "CREATE INDEX IF NOT EXISTS `index_envelopeTabListItem_tabIdUuid` ON `envelopeTabListItem` (`tabIdUuid`)"
        ),
        "envelopeCustomFields" to listOf(
            "CREATE TABLE IF NOT EXISTS `envelopeCustomFields` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `envelopeId` TEXT NOT NULL, `type` INTEGER NOT NULL, `fieldId` INTEGER, `fieldName` TEXT, `value` TEXT, `show` INTEGER, `required` INTEGER, `listItem` TEXT)",
            "CREATE INDEX IF NOT EXISTS `index_envelopeCustomFields_envelopeId` ON `envelopeCustomFields` (`envelopeId`)"
        ),
        "template" to listOf(
            "CREATE TABLE IF NOT EXISTS `template` (`templateId` TEXT NOT NULL, `description` TEXT, `downloadStatus` INTEGER, `emailBlurb` TEXT, `emailSubject` TEXT, `createdDateTime` TEXT, `name` TEXT, `pageCount` INTEGER, `uri` TEXT, `brandId` TEXT, PRIMARY KEY(`templateId`))"
        ),
        "templateCustomFields" to listOf(
            "CREATE TABLE IF NOT EXISTS `templateCustomFields` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `templateId` TEXT NOT NULL, `type` INTEGER NOT NULL, `fieldId` INTEGER, `displayName` TEXT, `show` INTEGER, `required` INTEGER, `value` TEXT, `listItems` TEXT)",
            "CREATE INDEX IF NOT EXISTS `index_templateCustomFields_templateId` ON `templateCustomFields` (`templateId`)"
        ),
        "templateDocument" to listOf(
            "CREATE TABLE IF NOT EXISTS `templateDocument` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `templateId` TEXT NOT NULL, `documentId` TEXT NOT NULL, `name` TEXT NOT NULL, `order` INTEGER, `pages` INTEGER, `size` INTEGER NOT NULL, `uri` TEXT NOT NULL)",
            "CREATE INDEX IF NOT EXISTS `index_templateDocument_templateId` ON `templateDocument` (`templateId`)"
        ),
        "templateRecipient" to listOf(
            "CREATE TABLE IF NOT EXISTS `templateRecipient` (`templateId` TEXT NOT NULL, `recipientId` TEXT NOT NULL, `type` INTEGER NOT NULL, `hostEmail` TEXT, `email` TEXT, `hostName` TEXT, `signerName` TEXT, `roleName` TEXT, `routingOrder` INTEGER, `status` INTEGER, `emailBody` TEXT, `emailSubject` TEXT, `emailSupportedLanguage` TEXT, PRIMARY KEY(`templateId`, `recipientId`))"
        ),
        "templateTab" to listOf(
            "CREATE TABLE IF NOT EXISTS `templateTab` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `documentId` TEXT NOT NULL, `recipientId` TEXT NOT NULL, `templateId` TEXT NOT NULL, `xPosition` INTEGER, `yPosition` INTEGER, `height` REAL, `width` REAL, `type` INTEGER NOT NULL, `tabIdUuid` TEXT NOT NULL, `tabLabel` TEXT, `pageNumber` INTEGER, `name` TEXT, `optional` INTEGER, `groupName` TEXT, `locked` INTEGER, `validationPattern` TEXT, `validationMessage` TEXT, `value` TEXT, `stampType` INTEGER, `maxLength` INTEGER, `scaleValue` REAL, `disableAutoSize` INTEGER, `font` TEXT, `fontColor` TEXT, `fontSize` TEXT, `anchorString` TEXT, `anchorUnits` TEXT, `anchorXOffset` INTEGER, `anchorYOffset` INTEGER, `anchorIgnoreIfNotPresent` INTEGER, `anchorCaseSensitive` INTEGER, `groupLabel` TEXT, `minimumRequired` INTEGER, `maximumAllowed` INTEGER, `groupRule` TEXT, `tabGroupLabel` TEXT, `tooltip` TEXT, FOREIGN KEY(`templateId`) REFERENCES `template`(`templateId`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_templateTab_templateId_recipientId_tabIdUuid` ON `templateTab` (`templateId`, `recipientId`, `tabIdUuid`)",
            "CREATE INDEX IF NOT EXISTS `index_templateTab_documentId` ON `templateTab` (`documentId`)",
            "CREATE INDEX IF NOT EXISTS `index_templateTab_recipientId` ON `templateTab` (`recipientId`)",
            "CREATE INDEX IF NOT EXISTS `index_templateTab_templateId` ON `templateTab` (`templateId`)"
        ),
        "templateTabListItem" to listOf(
            "CREATE TABLE IF NOT EXISTS `templateTabListItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `templateId` TEXT NOT NULL, `tabIdUuid` TEXT NOT NULL, `text` TEXT NOT NULL, `value` TEXT NOT NULL, `selected` INTEGER NOT NULL)",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_templateTabListItem_templateId_tabIdUuid_text` ON `templateTabListItem` (`templateId`, `tabIdUuid`, `text`)",
            "CREATE INDEX IF NOT EXISTS `index_templateTabListItem_templateId` ON `templateTabListItem` (`templateId`)",
            "CREATE INDEX IF NOT EXISTS `index_templateTabListItem_tabIdUuid` ON `templateTabListItem` (`tabIdUuid`)"
        ),
        "consumerDisclosure" to listOf(
            "CREATE TABLE IF NOT EXISTS `consumerDisclosure` (`accountEsignId` TEXT, `companyName` TEXT, `companyPhone` TEXT, `withdrawEmail` TEXT, `withdrawByEmail` INTEGER, `withdrawByPhone` INTEGER, `withdrawByMail` INTEGER, `withdrawAddressLine1` TEXT, `withdrawAddressLine2` TEXT, `withdrawCity` TEXT, `withdrawState` TEXT, `withdrawPostalCode` TEXT, `withdrawConsequences` TEXT, `withdrawOther` TEXT, `withdrawPhone` TEXT, `changeEmail` TEXT, `changeEmailOther` TEXT, `copyCostPerPage` TEXT, `copyRequestEmail` TEXT, `copyFeeCollectionMethod` TEXT, `custom` INTEGER, `pdfId` TEXT, `enableEsign` INTEGER, `languageCode` TEXT, `esignAgreement` TEXT, `esignText` TEXT, `allowCDWithdraw` INTEGER, `useConsumerDisclosureWithinAccount` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)"
        )
    )

    /**
     * New nullable columns the old table lacks stay NULL in every copied row, and old columns the
     * new schema lacks are lost with the old table. Column names are compared exactly, case
     * included. No transaction is opened here.
     */
    fun rebuild(database: SupportSQLiteDatabase, table: String) {
        // getValue throws NoSuchElementException for a name that is not a key of SCHEMA, so a
        // misspelled table fails before any SQL runs.
        val statements = SCHEMA.getValue(table)
        // Only the old names are kept: a column whose type or NOT NULL flag changed is still
        // copied by name.
        val oldColumns = columns(database, table).keys
        if (oldColumns.isEmpty()) {
            // The CREATE TABLE comes first in the list, so each CREATE INDEX after it finds its
            // table.
            statements.forEach { database.execSQL(it) }
            return
        }
        // The copy is built under a side name, e.g. templateTab_new for templateTab, because the
        // old table still holds the rows to read.
        val newTable = "${table}_new"
        // Only the first backticked match is swapped, which is the name after CREATE TABLE; a
        // backticked templateId does not match a backticked template because the closing backtick
        // differs, and a REFERENCES clause names another table. Indices wait until after the
        // rename.
        database.execSQL(statements[0].replaceFirst("`$table`", "`$newTable`"))
        // names and values grow in step, one entry per listed column, and defaults gets one entry
        // per ? in values, in the same order, so the bind arguments line up.
        val names = mutableListOf<String>()
        val values = mutableListOf<String>()
        val defaults = mutableListOf<Any>()
        // Columns come in the new table's declared order, which sets the INSERT order; a column
        // only the old table has is never listed.
        for ((name, column) in columns(database, newTable)) {
            when {
                // Shared column: the SELECT reads it under the same name, so its values move
                // unchanged; old rows must hold no NULL there if the new column is NOT NULL.
                name in oldColumns -> {
                    names.add("`$name`")
                    values.add("`$name`")
                }
                // New NOT NULL column: a ? stands in its place, so every copied row gets the same
                // constant. A new nullable column matches no branch and is left out of the INSERT.
                column.second -> {
                    names.add("`$name`")
                    values.add("?")
                    // The declared type must read exactly TEXT to get an empty string; INTEGER,
                    // REAL, BLOB or any other type text gives 0.
                    defaults.add(if (column.first == "TEXT") "" else 0)
                }
            }
        }
        // Example: if the old templateCustomFields has every column but type, this runs INSERT
        // INTO templateCustomFields_new (id, templateId, type, fieldId, ...) SELECT id,
        // templateId, ?, fieldId, ... FROM templateCustomFields, each name in backticks, with
        // arguments [0], since type is INTEGER NOT NULL. All rows move in this one statement, id
        // values included.
        database.execSQL(
            "INSERT INTO `$newTable` (${names.joinToString()}) SELECT ${values.joinToString()} FROM `$table`",
            defaults.toTypedArray()
        )
        // Dropping the old table drops its indices too, which frees their names for the CREATE
        // INDEX statements below.
        database.execSQL("DROP TABLE `$table`")
        // The original name is free only after the drop, so the rename must follow it.
        database.execSQL("ALTER TABLE `$newTable` RENAME TO `$table`")
        // Run before the drop, these IF NOT EXISTS statements would have found the old indices by
        // name, done nothing, and then lost them with the table. For templateTab and
        // templateTabListItem this restores unique indices, so copied rows repeating such a key
        // make this step fail.
        statements.drop(1).forEach { database.execSQL(it) }
    }

    /** The columns of [table]: name to (declared type, NOT NULL); empty when there is no such table. */
    private fun columns(database: SupportSQLiteDatabase, table: String): Map<String, Pair<String, Boolean>> {
        val result = linkedMapOf<String, Pair<String, Boolean>>()
        // use closes the cursor even when reading a row throws.
        database.query("PRAGMA table_info(`$table`)").use { cursor ->
            while (cursor.moveToNext()) {
                // type is the declared type as written, e.g. INTEGER for the id column declared
                // INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, and notnull is 1 for such a NOT NULL
                // column and 0 otherwise.
                result[cursor.getString(cursor.getColumnIndexOrThrow("name"))] =
                    Pair(cursor.getString(cursor.getColumnIndexOrThrow("type")), cursor.getInt(cursor.getColumnIndexOrThrow("notnull")) == 1)
            }
        }
        return result
    }
}
