package com.dalvoza.androidsdk.domain.models

/** Tokens of a session; [accessTokenExpiryTime] is in ms since the epoch. */
class AuthSession(
    var accessToken: String?,
    var refreshToken: String?,
    var accessTokenExpiryTime: Long?,
    var apiPassword: String?
)
