/*
 * The base recipient shared by envelope and template recipients. The constructor holds identity,
 * contact details, role, routing order and tabs. The body fields hold status, signing group, dates
 * and email settings.
 */
package com.dalvoza.androidsdk.dsmodels

import com.dalvoza.androidsdk.util.IpsType
import com.dalvoza.androidsdk.util.RecipientStatus
import java.util.Date

/**
 * A recipient of an envelope or template.
 */
open class DSRecipient(
    var recipientId: String,
    var type: DSRecipientType,
    var signerName: String? = null,
    var email: String? = null,
    var hostName: String? = null,
    var hostEmail: String? = null,
    var roleName: String? = null,
    var routingOrder: Int? = null,
    var tabs: List<DSTab>? = null
) {
    /**
     * These stay null until set; the envelope recipient builder sets none of them.
     */
    var status: RecipientStatus? = null
    var signingGroupId: String? = null
    var signingGroupName: String? = null
    var ipsType: IpsType? = null
    var recipientSignatureProviders: List<String>? = null
    var userId: String? = null
    var clientUserId: String? = null
    var note: String? = null
    var deliveryMethod: String? = null
    var recipientIdGuid: String? = null
    var signedDate: Date? = null
    var emailBody: String? = null
    var emailSubject: String? = null
    var emailSupportedLanguage: String? = null
}
