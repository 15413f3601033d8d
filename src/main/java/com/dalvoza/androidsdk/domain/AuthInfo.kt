package com.dalvoza.androidsdk.domain

import com.dalvoza.androidsdk.domain.models.AuthSession

/** The session of this run, and how long before its expiry a token counts as expired (ms). */
object AuthInfo {
    var tokenExpiryOffset: Long = 0L
    var authSession: AuthSession? = null
}
