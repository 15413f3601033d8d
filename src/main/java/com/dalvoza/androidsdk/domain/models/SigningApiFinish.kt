/*
 * Holds one flag, finished; as a data class, equality compares that flag.
 */
package com.dalvoza.androidsdk.domain.models

data class SigningApiFinish(val finished: Boolean)
