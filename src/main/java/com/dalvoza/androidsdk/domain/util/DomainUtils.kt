package com.dalvoza.androidsdk.domain.util

import com.dalvoza.androidsdk.dsmodels.DSRecipient

/** Type of a custom field. */
enum class CustomFieldType {
    LIST, TEXT;

    companion object {
        val values = values()
    }
}

/** Sections of the recipient list of an envelope. */
enum class RecipientSection { COMPLETED, CURRENT, WAITING }

/** Orders recipients by routing order (absent last), then by recipient id. */
class RecipientComparator : Comparator<DSRecipient> {
    override fun compare(first: DSRecipient, second: DSRecipient): Int {
        val byOrder = (first.routingOrder ?: Int.MAX_VALUE).compareTo(second.routingOrder ?: Int.MAX_VALUE)
        if (byOrder != 0) return byOrder
        val firstId = first.recipientId.toIntOrNull()
        val secondId = second.recipientId.toIntOrNull()
        return if (firstId != null && secondId != null) firstId.compareTo(secondId) else first.recipientId.compareTo(second.recipientId)
    }
}
