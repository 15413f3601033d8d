/*
 * Values for one template recipient, matched by role name or by recipient id, as
 * recipientSelectorType says.
 */
package com.dalvoza.androidsdk.dsmodels

class DSEnvelopeRecipientDefault(
    var recipientSelectorType: DSEnvelopeDefaultsUniqueRecipientSelectorType,
    var recipientRoleName: String? = null,
    var recipientId: String? = null,
    var recipientName: String? = null,
    var recipientEmail: String? = null,
    var inPersonSignerName: String? = null,
    var inPersonSignerEmail: String? = null,
    var recipientType: DSRecipientType? = null
)
