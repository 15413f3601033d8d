/*
 * Callbacks of a login: the resulting DSUser on success, or an authentication exception.
 */
package com.dalvoza.androidsdk.listeners

import com.dalvoza.androidsdk.dsmodels.DSUser
import com.dalvoza.androidsdk.exceptions.DSAuthenticationException

interface DSAuthenticationListener {
    fun onSuccess(user: DSUser)
    fun onError(exception: DSAuthenticationException)
}
