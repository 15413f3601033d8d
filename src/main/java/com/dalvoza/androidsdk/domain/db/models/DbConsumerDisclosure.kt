package com.dalvoza.androidsdk.domain.db.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The account's consumer disclosure; flags the API sends as text are kept as booleans. */
@Entity(tableName = "consumerDisclosure")
data class DbConsumerDisclosure(
    val accountEsignId: String?,
    val companyName: String?,
    val companyPhone: String?,
    val withdrawEmail: String?,
    val withdrawByEmail: Boolean?,
    val withdrawByPhone: Boolean?,
    val withdrawByMail: Boolean?,
    val withdrawAddressLine1: String?,
    val withdrawAddressLine2: String?,
    val withdrawCity: String?,
    val withdrawState: String?,
    val withdrawPostalCode: String?,
    val withdrawConsequences: String?,
    val withdrawOther: String?,
    val withdrawPhone: String?,
    val changeEmail: String?,
    val changeEmailOther: String?,
    val copyCostPerPage: String?,
    val copyRequestEmail: String?,
    val copyFeeCollectionMethod: String?,
    val custom: Boolean?,
    val pdfId: String?,
    val enableEsign: Boolean?,
    val languageCode: String?,
    val esignAgreement: String?,
    val esignText: String?,
    val allowCDWithdraw: Boolean?,
    val useConsumerDisclosureWithinAccount: Boolean?,
    @PrimaryKey(autoGenerate = true) val id: Int = 0
)
