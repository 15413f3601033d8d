package com.dalvoza.androidsdk.domain.listeners

import android.content.Context
import com.dalvoza.androidsdk.domain.db.models.DbConsumerDisclosure
import com.dalvoza.androidsdk.exceptions.DSConsumerDisclosureException
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import com.dalvoza.androidsdk.listeners.DSOnlineSigningListener

interface CacheEnvelopeFromTemplateListener {
    fun onComplete(envelopeId: String)
    fun onError(exception: DSEnvelopeException)
}

interface CacheEnvelopeFromEnvelopeDefaultsListener {
    fun onComplete(envelopeId: String)
    fun onError(exception: DSEnvelopeException)
}

interface GetConsumerDisclosureListener {
    fun onSuccess(consumerDisclosure: DbConsumerDisclosure)
    fun onError(exception: DSConsumerDisclosureException)
}

/** Signs online an envelope just created on the server. */
interface OnlineSigningListener {
    fun handleSignOnline(context: Context, serverEnvelopeId: String, listener: DSOnlineSigningListener)
}
