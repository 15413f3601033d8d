/*
 * A REST failure as a DSException with a message only and a null code.
 */
package com.dalvoza.androidsdk.exceptions

class DSRestException(message: String?) : DSException(null, message)
