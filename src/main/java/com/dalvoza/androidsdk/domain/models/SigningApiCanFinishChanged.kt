/*
 * Holds one flag, canFinish; as a data class, equality compares that flag.
 */
package com.dalvoza.androidsdk.domain.models

data class SigningApiCanFinishChanged(val canFinish: Boolean)
