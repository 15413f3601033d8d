/*
 * Core failure with an optional code, such as "700" for a missing init.
 */
package com.dalvoza.androidsdk.core.exceptions

class DSMCoreException(code: String? = null, message: String? = null) : DSMException(code, message)
