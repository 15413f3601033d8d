package com.dalvoza.androidsdk.domain.models

import com.dalvoza.androidsdk.dsmodels.DSUser

/** The signed-in user, the session and the REST base URL of the user's account. */
class AuthUser(val user: DSUser, val authSession: AuthSession, val restBaseUrl: String)
