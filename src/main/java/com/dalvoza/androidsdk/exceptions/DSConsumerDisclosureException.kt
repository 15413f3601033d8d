/*
 * A consumer disclosure failure; message only, and the error code is always null.
 */
package com.dalvoza.androidsdk.exceptions

class DSConsumerDisclosureException(message: String?) : DSException(null, message)
