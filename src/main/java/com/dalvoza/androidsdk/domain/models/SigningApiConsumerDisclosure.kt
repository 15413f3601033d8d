/*
 * Sender company and e-sign agreement text, both nullable, in a data class.
 */
package com.dalvoza.androidsdk.domain.models

data class SigningApiConsumerDisclosure(val senderCompany: String?, val esignAgreement: String?)
