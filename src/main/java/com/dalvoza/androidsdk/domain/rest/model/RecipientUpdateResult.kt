/*
 * One recipient's update outcome; errorDetails and errorFromTabs may each be null.
 */
package com.dalvoza.androidsdk.domain.rest.model

class RecipientUpdateResult(val recipientId: String?, val errorDetails: RecipientErrorDetails?, val errorFromTabs: String?)
