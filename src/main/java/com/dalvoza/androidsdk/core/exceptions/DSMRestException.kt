package com.dalvoza.androidsdk.core.exceptions

/** A REST call that failed: the HTTP code, and the error code and message of the error body. */
class DSMRestException(val httpCode: Int, errorCode: String?, message: String? = null) :
    DSMException(errorCode, message)
