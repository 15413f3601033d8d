/*
 * onSuccess gets the consumer disclosure as a DbConsumerDisclosure row, and onError gets a
 * DSConsumerDisclosureException.
 */
package com.dalvoza.androidsdk.domain.listeners

import com.dalvoza.androidsdk.domain.db.models.DbConsumerDisclosure
import com.dalvoza.androidsdk.exceptions.DSConsumerDisclosureException

interface GetConsumerDisclosureListener {
    fun onSuccess(consumerDisclosure: DbConsumerDisclosure)
    fun onError(exception: DSConsumerDisclosureException)
}
