/*
 * Same four nullable fields as EnvelopeCreateResponse, in a separate type.
 */
package com.dalvoza.androidsdk.domain.rest.model

class EnvelopeSyncResponse(val envelopeId: String?, val status: String?, val statusDateTime: String?, val uri: String?)
