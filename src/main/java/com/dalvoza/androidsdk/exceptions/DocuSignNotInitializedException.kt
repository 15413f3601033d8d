package com.dalvoza.androidsdk.exceptions

/** Thrown when the SDK is used before DocuSign.init(). */
class DocuSignNotInitializedException(message: String?) : RuntimeException(message)
