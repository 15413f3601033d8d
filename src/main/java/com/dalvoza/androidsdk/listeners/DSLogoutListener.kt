/*
 * Outcome of a logout: plain success, or an error message.
 */
package com.dalvoza.androidsdk.listeners

interface DSLogoutListener {
    fun onSuccess()
    fun onError(message: String?)
}
