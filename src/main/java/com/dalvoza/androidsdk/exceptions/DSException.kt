package com.dalvoza.androidsdk.exceptions

/**
 * Base of the SDK's public exceptions: an error code with a message. Unchecked, so Java callers
 * catch them without the SDK declaring them.
 */
open class DSException(val errorCode: String? = null, message: String? = null) : RuntimeException(message) {
    constructor(errorMessage: String?) : this(null, errorMessage)
}
