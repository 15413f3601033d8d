/*
 * An error code and an error message, both nullable.
 */
package com.dalvoza.androidsdk.domain.rest.model

class RecipientErrorDetails(val errorCode: String?, val errorMessage: String?)
