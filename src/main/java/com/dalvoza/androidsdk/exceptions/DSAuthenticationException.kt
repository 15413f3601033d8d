/*
 * An authentication failure; carries only a message, with a null error code.
 */
package com.dalvoza.androidsdk.exceptions

class DSAuthenticationException(message: String?) : DSException(null, message)
