/*
 * Outcome of fetching the consumer disclosure: the disclosure on success, otherwise a message.
 */
package com.dalvoza.androidsdk.listeners

import com.dalvoza.esign.model.ConsumerDisclosure

interface DSGetConsumerDisclosureListener {
    fun onSuccess(consumerDisclosure: ConsumerDisclosure)
    fun onError(message: String?)
}
