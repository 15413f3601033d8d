/*
 * Token response; expires_in is a non-null Int, unlike the nullable tokens.
 */
package com.dalvoza.androidsdk.domain.rest.model

@Suppress("PropertyName")
class AuthToken(val access_token: String?, val refresh_token: String?, val expires_in: Int)
