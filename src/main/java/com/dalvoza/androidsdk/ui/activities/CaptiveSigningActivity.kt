package com.dalvoza.androidsdk.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback

/**
 * Captive (embedded) signing: signing of a recipient the app names, reported to the listener the
 * app gave DSSigningDelegate.launchCaptiveSigning. On a signing URL there is no envelope to follow:
 * the page's completion ends the session, and a decline counts as cancelled.
 */
class CaptiveSigningActivity : OnlineSigningActivity() {

    companion object {
        internal const val REQUEST_PICK_FILE = 1001
    }

    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var photoUri: Uri? = null

    private val isUrlSigning get() = intent?.getStringExtra("SigningURL") != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isUrlSigning && savedInstanceState == null) onlineSigningListener?.onStart(envelopeId)
    }

    override fun isCaptiveSigning(): Boolean = true

    override fun postSigningFinished(envelopeId: String) {
        if (!isUrlSigning) return super.postSigningFinished(envelopeId)
        cacheFinishSigningCeremonyTelemetryEvent(envelopeId, null)
        onlineSigningListener?.onSuccess(envelopeId)
        finish()
    }

    override fun signingDeclined() = signingCanceled()

    /** Keeps the page's file callback until the picked file (or [photoUri], a photo taken) comes back. */
    fun fileCallback(callback: ValueCallback<Array<Uri>>?, photoUri: Uri?) {
        filePathCallback = callback
        this.photoUri = photoUri
    }

    @Deprecated("")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode and 0xffff == REQUEST_PICK_FILE) {
            val picked = if (resultCode == Activity.RESULT_OK) (data?.data ?: photoUri) else null
            filePathCallback?.onReceiveValue(picked?.let { arrayOf(it) })
            filePathCallback = null
        }
    }
}
