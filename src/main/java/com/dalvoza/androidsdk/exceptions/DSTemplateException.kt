/*
 * A template failure; message only, and the error code is always null.
 */
package com.dalvoza.androidsdk.exceptions

class DSTemplateException(message: String?) : DSException(null, message)
