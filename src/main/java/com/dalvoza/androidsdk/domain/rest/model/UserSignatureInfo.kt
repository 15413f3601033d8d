/*
 * One signature entry; isDefault is a nullable string, not a Boolean.
 */
package com.dalvoza.androidsdk.domain.rest.model

class UserSignatureInfo(val signatureId: String, val isDefault: String?)
