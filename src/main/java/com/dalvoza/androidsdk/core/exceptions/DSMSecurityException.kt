/*
 * Security failure, such as the key error with code "803".
 */
package com.dalvoza.androidsdk.core.exceptions

class DSMSecurityException(code: String? = null, message: String? = null) : DSMException(code, message)
