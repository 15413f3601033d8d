/*
 * Recipient view request: the return URL, auth method and recipient id are non-null.
 */
package com.dalvoza.androidsdk.domain.rest.model

class RecipientViewRequest(
    val returnUrl: String,
    val authenticationMethod: String,
    val userName: String?,
    val email: String?,
    val recipientId: String,
    val clientUserId: String?
)
