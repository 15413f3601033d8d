/*
 * Outcome of fetching account settings: no payload on success, a message on error.
 */
package com.dalvoza.androidsdk.listeners

interface DSGetAccountSettingsListener {
    fun onSuccess()
    fun onError(message: String?)
}
