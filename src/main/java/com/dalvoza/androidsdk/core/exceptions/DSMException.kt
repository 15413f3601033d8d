package com.dalvoza.androidsdk.core.exceptions

/**
 * Base of the core exceptions: an error code with a message. Unchecked, as Kotlin callers and
 * Java callers alike catch them only where they care.
 */
open class DSMException(val errorCode: String? = null, message: String? = null) : RuntimeException(message)
