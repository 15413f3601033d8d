package com.dalvoza.androidsdk.exceptions

/**
 * Base of the SDK's public exceptions: an error code with a message. Unchecked, so Java callers
 * catch them without the SDK declaring them.
 */
open class DSException(val errorCode: String? = null, message: String? = null) : RuntimeException(message) {
    constructor(errorMessage: String?) : this(null, errorMessage)
}

/** Thrown when the SDK is used before DocuSign.init(). */
class DocuSignNotInitializedException(message: String?) : RuntimeException(message)

class DSAuthenticationException(message: String?) : DSException(null, message)

class DSSigningException(message: String?) : DSException(null, message)

class DSEnvelopeException(errorCode: String?, message: String?) : DSException(errorCode, message)

class DSTemplateException(message: String?) : DSException(null, message)

class DSRestException(message: String?) : DSException(null, message)

class DSSyncException(errorCode: String?, errorMessage: String?) : DSException(errorCode, errorMessage)

class DSConsumerDisclosureException(message: String?) : DSException(null, message)
