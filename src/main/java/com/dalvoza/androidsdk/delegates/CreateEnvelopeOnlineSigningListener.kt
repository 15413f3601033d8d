package com.dalvoza.androidsdk.delegates

import android.content.Context

import com.dalvoza.androidsdk.DocuSign
import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.domain.listeners.OnlineSigningListener
import com.dalvoza.androidsdk.exceptions.DocuSignNotInitializedException
import com.dalvoza.androidsdk.listeners.DSOnlineSigningListener

/**
 * Class {@link CreateEnvelopeOnlineSigningListener} implements OnlineSigningListener interface
 * 1- Inherits from {@link OnlineSigningListener} OnlineSigningListener Interface
 * 2- initiates signOnline function in {@link DocuSign} SigningDelegate class
 * 3- passes true as the last argument of signOnline
 */
internal class CreateEnvelopeOnlineSigningListener : OnlineSigningListener {
    /**
     * Both exceptions reach the caller unchanged, because this listener does not catch anything.
     */
    @Throws(DSMCoreException::class, DocuSignNotInitializedException::class)
    override fun handleSignOnline(
        context: Context,
        serverEnvelopeId: String,
        listener: DSOnlineSigningListener
    ) {
        // The context, envelope id and listener are passed on as given. Only the trailing true is
        // fixed by this class.
        DocuSign.getInstance().getSigningDelegate().signOnline(context, serverEnvelopeId, listener, true)
    }
}
