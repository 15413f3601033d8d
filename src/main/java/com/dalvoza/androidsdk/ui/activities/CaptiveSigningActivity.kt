package com.dalvoza.androidsdk.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback

/**
 * Captive (embedded) signing: signing of a recipient the app names, reported to the listener the
 * app gave DSSigningDelegate.launchCaptiveSigning.
 */
class CaptiveSigningActivity : OnlineSigningActivity() {

    companion object {
        private const val REQUEST_PICK_FILE = 1001
    }

    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var photoUri: Uri? = null

    override fun isCaptiveSigning(): Boolean = true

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
