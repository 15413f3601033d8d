/*
 * Value holder for a sender's name, company and message, all nullable.
 */
package com.dalvoza.androidsdk.domain.models

data class PrivateMessage(val senderName: String?, val companyName: String?, val message: String?)
