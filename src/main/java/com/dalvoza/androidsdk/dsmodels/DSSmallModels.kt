package com.dalvoza.androidsdk.dsmodels

import android.graphics.Bitmap

data class DSUser(
    val userId: String,
    val name: String,
    val email: String,
    val accountId: String,
    val accounts: List<DSAccount>?
)

data class DSAccount(val name: String?, val accountId: String, val isDefault: Boolean)

data class DSTemplate(val templateId: String, val name: String?)

class DSCacheable(var isCacheable: Boolean = true, var errorDetails: String? = null)

class DSCustomFields(
    var listCustomFields: List<DSListCustomField>?,
    var textCustomFields: List<DSTextCustomField>?
)

class DSListCustomField(
    val fieldId: Long?,
    val name: String?,
    val value: String?,
    val listItems: ArrayList<String>?,
    val required: Boolean?,
    val show: Boolean?
)

class DSTextCustomField(
    val fieldId: Long?,
    val name: String?,
    val value: String?,
    val required: Boolean?,
    val show: Boolean?
)

/** An item of a list tab. */
class DSTabListItem(var tabId: String, var text: String, var value: String, var selected: Boolean) {
    @set:JvmName("setIsSelected")
    var isSelected: Boolean
        get() = selected
        set(value) { selected = value }

    val templateTabId: String get() = tabId
}

class DSOfflineAttributes(
    val gpsLatitude: Double? = null,
    val gpsLongitude: Double? = null,
    val deviceModel: String? = null,
    val deviceName: String? = null,
    var accountESignId: String? = null,
    val offlineSigningHash: String? = null
)

/** Values that fill an envelope made from a template. */
class DSEnvelopeDefaults(
    var envelopeTitle: String? = null,
    var emailSubject: String? = null,
    var emailBlurb: String? = null,
    var customFields: DSCustomFields? = null,
    var tabValueDefaults: Map<String, String>? = null,
    var recipientDefaults: List<DSEnvelopeRecipientDefault>? = null
)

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

/** The look of the signing screens. */
class DSAppearance(
    var toolbarBackgroundColor: Int? = null,
    var toolbarTitleColor: Int? = null,
    var toolbarLogo: Bitmap? = null,
    var bottomToolbarAppearance: DSBottomToolbarAppearance? = null
)

class DSBottomToolbarAppearance(
    var buttonBackgroundColor: Int? = null,
    var buttonTextColor: Int? = null,
    var bottomToolbarDocuSignImageVisibility: Boolean? = null
)
