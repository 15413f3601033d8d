package com.dalvoza.androidsdk.domain.listeners

import android.content.Context
import com.dalvoza.androidsdk.listeners.DSOnlineSigningListener

/** Signs online an envelope just created on the server. */
interface OnlineSigningListener {
    fun handleSignOnline(context: Context, serverEnvelopeId: String, listener: DSOnlineSigningListener)
}
