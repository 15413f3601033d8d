/*
 * Signing URL from a recipient view; it may be null.
 */
package com.dalvoza.androidsdk.domain.rest.model

class SigningUrl(val url: String?)
