/*
 * Envelope failure carrying an optional error code and message.
 */
package com.dalvoza.androidsdk.core.exceptions

class DSMEnvelopeException(code: String? = null, message: String? = null) : DSMException(code, message)
