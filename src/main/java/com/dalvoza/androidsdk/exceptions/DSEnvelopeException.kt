/*
 * An envelope failure with a code; the builders use 20 for recipients, 21 for documents and 22 for
 * envelopes.
 */
package com.dalvoza.androidsdk.exceptions

class DSEnvelopeException(errorCode: String?, message: String?) : DSException(errorCode, message)
