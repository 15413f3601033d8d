/*
 * A Comparator that puts recipients in routing order, with ties broken by recipient id.
 */
package com.dalvoza.androidsdk.domain.util

import com.dalvoza.androidsdk.dsmodels.DSRecipient

/** Orders recipients by routing order (absent last), then by recipient id. */
class RecipientComparator : Comparator<DSRecipient> {
    override fun compare(first: DSRecipient, second: DSRecipient): Int {
        val byOrder = (first.routingOrder ?: Int.MAX_VALUE).compareTo(second.routingOrder ?: Int.MAX_VALUE)
        if (byOrder != 0) return byOrder
        val firstId = first.recipientId.toIntOrNull()
        val secondId = second.recipientId.toIntOrNull()
        // Ids compare as numbers when both parse, so "2" comes before "10"; otherwise they compare
        // as strings, where "10" comes before "2".
        return if (firstId != null && secondId != null) firstId.compareTo(secondId) else first.recipientId.compareTo(second.recipientId)
    }
}
