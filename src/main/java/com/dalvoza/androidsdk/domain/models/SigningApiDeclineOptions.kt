/*
 * Both fields default to null, so an empty constructor gives no options.
 */
package com.dalvoza.androidsdk.domain.models

data class SigningApiDeclineOptions(val reasons: List<String>? = null, val withdrawConsent: Boolean? = null)
