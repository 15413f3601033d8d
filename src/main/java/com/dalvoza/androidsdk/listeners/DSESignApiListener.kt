/*
 * An untyped success response, or a REST exception from an API call.
 */
package com.dalvoza.androidsdk.listeners

import com.dalvoza.androidsdk.exceptions.DSRestException

interface DSESignApiListener {
    fun onSuccess(response: Any?)
    fun onError(exception: DSRestException)
}
