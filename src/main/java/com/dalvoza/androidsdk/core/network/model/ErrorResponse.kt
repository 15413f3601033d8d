/*
 * Error code and message parsed from a REST error body; either may be null.
 */
package com.dalvoza.androidsdk.core.network.model

data class ErrorResponse(val errorCode: String?, val message: String?)
