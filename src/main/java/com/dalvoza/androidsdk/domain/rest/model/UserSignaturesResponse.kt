/*
 * A user's signatures; the list itself may be null.
 */
package com.dalvoza.androidsdk.domain.rest.model

class UserSignaturesResponse(val userSignatures: List<UserSignatureInfo>?)
