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
