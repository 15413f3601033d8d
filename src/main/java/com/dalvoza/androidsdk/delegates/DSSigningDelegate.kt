package com.dalvoza.androidsdk.delegates

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dalvoza.androidsdk.DocuSign
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.listeners.DSCaptiveSigningListener
import com.dalvoza.androidsdk.listeners.DSOfflineSigningListener
import com.dalvoza.androidsdk.listeners.DSOnlineSigningListener
import com.dalvoza.androidsdk.ui.activities.CaptiveSigningActivity
import com.dalvoza.androidsdk.ui.activities.OnlineSigningActivity

/**
 * Starts signing sessions: online signing of an envelope by the signed-in user, and captive
 * (embedded) signing of a recipient the app names.
 */
class DSSigningDelegate : DSBaseDelegate() {

    /** Signs [envelopeId] online as the signed-in user; [listener] gets the session's events. */
    fun signOnline(context: Context, envelopeId: String, listener: DSOnlineSigningListener, fromTemplate: Boolean) {
        DSMDomain.getInstance().onlineSigningListener = listener
        val intent = OnlineSigningActivity.getIntent(context, envelopeId, fromTemplate)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Signs [envelopeId], cached on the device, offline; [listener] gets the envelope's id once the
     * signer finishes and the envelope waits for sync. Throws when offline signing can't start.
     */
    fun signOffline(context: Context, envelopeId: String, listener: DSOfflineSigningListener) {
        DSMDomain.getInstance().offlineSigningListener = listener
        DocuSign.getInstance().getOfflineSigningDelegate()
            .launchOfflineSigningFromSigningDelegate(context, envelopeId, System.currentTimeMillis())
    }

    /**
     * Captive signing on [signingUrl], a signing page the app got from its own server for the
     * recipient it names; [envelopeId] (and [recipientId] when known) name the session in the
     * listener's events. No SDK sign-in is needed: the page is shown as given.
     */
    fun launchCaptiveSigning(
        context: Context,
        signingUrl: String,
        envelopeId: String,
        recipientId: String,
        listener: DSCaptiveSigningListener
    ) {
        DSMDomain.getInstance().onlineSigningListener = listener
        DSISharedPreferences(context).isAuthNeeded = false
        val intent = Intent(context, CaptiveSigningActivity::class.java)
            .putExtra("SigningURL", signingUrl)
            .putExtra("EnvelopeId", envelopeId)
            .putExtra("RecipientId", recipientId)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
