package com.dalvoza.androidsdk.domain.rest.model

/** The OAuth user info: the user and its accounts. */
@Suppress("PropertyName")
class UserInfo(
    val sub: String,
    val name: String,
    val given_name: String?,
    val family_name: String?,
    val created: String?,
    val email: String,
    val accounts: List<Account>
)

@Suppress("PropertyName")
class Account(val account_id: String, val is_default: Boolean, val account_name: String?, val base_uri: String?)

@Suppress("PropertyName")
class AuthToken(val access_token: String?, val refresh_token: String?, val expires_in: Int)

class EnvelopeCreateResponse(val envelopeId: String?, val status: String?, val statusDateTime: String?, val uri: String?)

class EnvelopeSyncResponse(val envelopeId: String?, val status: String?, val statusDateTime: String?, val uri: String?)

class EnvelopeRecipientUpdateResponse(val recipientUpdateResults: List<RecipientUpdateResult>?)

class RecipientUpdateResult(val recipientId: String?, val errorDetails: RecipientErrorDetails?, val errorFromTabs: String?)

class RecipientErrorDetails(val errorCode: String?, val errorMessage: String?)

/** The envelope sent when an envelope made offline is created on the server. */
class EnvelopeRequest {
    var envelopeId: String? = null
    var status: String? = null
    var createdDateTime: String? = null
    var sentDateTime: String? = null
    var emailBlurb: String? = null
    var emailSubject: String? = null
    var transactionId: String? = null
    var brandId: String? = null
    var envelopeIdStamping: Boolean? = null
    var documents: List<com.dalvoza.esign.model.EnvelopeDocument>? = null
    var customFields: com.dalvoza.esign.model.CustomFields? = null
    var recipients: com.dalvoza.esign.model.Recipients? = null
}

/** An envelope made on the server from a template and its roles. */
class TemplateEnvelopeRequest(
    val templateId: String,
    val status: String,
    val emailSubject: String?,
    val emailBlurb: String?,
    val templateRoles: List<com.dalvoza.esign.model.TemplateRole>
)

class RecipientViewRequest(
    val returnUrl: String,
    val authenticationMethod: String,
    val userName: String?,
    val email: String?,
    val recipientId: String,
    val clientUserId: String?
)

class SigningUrl(val url: String?)

class AccountSettings(val accountSettings: List<AccountSetting>?)

class AccountSetting(val name: String?, val value: String?)

class UserSignaturesResponse(val userSignatures: List<UserSignatureInfo>?)

class UserSignatureInfo(val signatureId: String, val isDefault: String?)
