package com.dalvoza.androidsdk.core.exceptions

/**
 * Base of the core exceptions: an error code with a message. Unchecked, as Kotlin callers and
 * Java callers alike catch them only where they care.
 */
open class DSMException(val errorCode: String? = null, message: String? = null) : RuntimeException(message)

class DSMCoreException(code: String? = null, message: String? = null) : DSMException(code, message)

class DSMEnvelopeException(code: String? = null, message: String? = null) : DSMException(code, message)

class DSMSecurityException(code: String? = null, message: String? = null) : DSMException(code, message)

/** A REST call that failed: the HTTP code, and the error code and message of the error body. */
class DSMRestException(val httpCode: Int, errorCode: String?, message: String? = null) :
    DSMException(errorCode, message)
