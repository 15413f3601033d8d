/*
 * Maps the API's recipient status text to constants, ignoring case.
 */
package com.dalvoza.androidsdk.util

/** Recipient statuses; [recipientStatus] is the API's text. */
enum class RecipientStatus(val recipientStatus: String) {
    CREATED("created"),
    SENT("sent"),
    DELIVERED("delivered"),
    SIGNED("signed"),
    COMPLETED("completed"),
    DECLINED("declined"),
    AUTORESPONDED("autoresponded");

    override fun toString() = recipientStatus

    companion object {
        val values = values()

        /**
         * Unlike EnvelopeStatus.getStatus, unknown or null text gives null. For example, "Signed"
         * gives SIGNED and "voided" gives null.
         */
        fun getRecipientStatus(status: String?): RecipientStatus? =
            values.firstOrNull { it.recipientStatus.equals(status, ignoreCase = true) }
    }
}
