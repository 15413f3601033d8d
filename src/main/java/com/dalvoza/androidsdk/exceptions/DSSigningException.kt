/*
 * A signing failure; message only, leaving the error code null.
 */
package com.dalvoza.androidsdk.exceptions

class DSSigningException(message: String?) : DSException(null, message)
