/*
 * Error details; reload and redirectUrl are separate fields, so both may be set.
 */
package com.dalvoza.androidsdk.domain.models

data class SigningApiSigningError(val errorMessage: String?, val title: String?, val reload: Boolean, val redirectUrl: String?)
