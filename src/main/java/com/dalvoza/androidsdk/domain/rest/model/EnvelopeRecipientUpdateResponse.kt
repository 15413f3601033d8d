/*
 * Results of a recipient update, one per recipient; the list may be null.
 */
package com.dalvoza.androidsdk.domain.rest.model

class EnvelopeRecipientUpdateResponse(val recipientUpdateResults: List<RecipientUpdateResult>?)
