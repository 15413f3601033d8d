package com.dalvoza.androidsdk.dsmodels

/** How a recipient default picks its recipient. */
enum class DSEnvelopeDefaultsUniqueRecipientSelectorType { ROLE_NAME, RECIPIENT_ID }
