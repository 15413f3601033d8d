/*
 * Unlike the options, withdrawConsent here is a required, non-null flag.
 */
package com.dalvoza.androidsdk.domain.models

data class SigningApiDeclineRequest(val reason: String?, val withdrawConsent: Boolean)
