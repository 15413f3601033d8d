/*
 * Wraps a single nullable string value; equality compares that value.
 */
package com.dalvoza.androidsdk.domain.models

data class SigningApiError(val value: String?)
