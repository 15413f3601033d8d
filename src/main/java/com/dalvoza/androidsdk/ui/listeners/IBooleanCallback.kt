/*
 * Callback with one method for each outcome of a yes-or-no result.
 */
package com.dalvoza.androidsdk.ui.listeners

interface IBooleanCallback {
    fun onTrue()
    fun onFalse()
}
