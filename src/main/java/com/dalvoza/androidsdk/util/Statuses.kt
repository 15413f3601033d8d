package com.dalvoza.androidsdk.util

/** Envelope statuses; [status] is the API's text. */
enum class EnvelopeStatus(val status: String) {
    CREATED("created"),
    SENT("sent"),
    DELIVERED("delivered"),
    SIGNED("signed"),
    COMPLETED("completed"),
    DECLINED("declined"),
    VOIDED("voided"),
    CORRECT("correct"),
    AUTHFAILED("authfailed");

    override fun toString() = status

    companion object {
        val values = values()

        /** The status named by the API's [status] text, in any case; CREATED when unknown. */
        fun getStatus(status: String?): EnvelopeStatus =
            values.firstOrNull { it.status.equals(status, ignoreCase = true) } ?: CREATED
    }
}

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

        fun getRecipientStatus(status: String?): RecipientStatus? =
            values.firstOrNull { it.recipientStatus.equals(status, ignoreCase = true) }
    }
}

/** Download state of a cached envelope or template. */
enum class DownloadStatus {
    DEFAULT, ADDED_TO_QUEUE, DOWNLOADING, DOWNLOADED, FAILED, ERROR;

    companion object {
        val values = values()
    }
}

/** Sync state of an envelope signed offline. */
enum class SyncStatus {
    DEFAULT, PENDING, SYNCING, FAILED;

    companion object {
        val values = values()
    }
}

/** In-person signing types; [type] is the API's text. */
enum class IpsType(val type: String) {
    IN_PERSON("inPerson"),
    NOTARY("notary");

    companion object {
        val values = values()

        fun getIpsType(type: String?): IpsType? = values.firstOrNull { it.type.equals(type, ignoreCase = true) }
    }
}

/** How a document is displayed; [display] is the API's text. */
enum class Display(val display: String) {
    INLINE("inline"),
    COLLAPSED("collapsed"),
    MODAL("modal");

    companion object {
        fun getDisplay(display: String?): Display? = values().firstOrNull { it.display.equals(display, ignoreCase = true) }
    }
}
