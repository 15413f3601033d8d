/*
 * Reaches the offline signing component only through reflection, looking its classes up by fully
 * qualified name at runtime. It runs that component's PDF library setup and starts two of its
 * activities with intent extras. Failures in setup and preview are only logged, while a failed
 * signing launch reaches the caller as a DSException.
 */
package com.dalvoza.androidsdk.delegates

import android.content.Context
import android.content.Intent

import com.dalvoza.androidsdk.core.network.model.DSMNetworkConfig
import com.dalvoza.androidsdk.core.telemetry.models.DSMTelemetryConfig
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.exceptions.DSException

/**
 * This delegate class is mainly responsible for handling starting offline signing
 */
class OfflineSigningDelegate : DSBaseDelegate() {

    companion object {
        private val TAG = OfflineSigningDelegate::class.java.simpleName
        const val OFFLINE_COMPONENT_CLASS = "com.dalvoza.androidsdk.offline.DSMOfflineDelegate"
    }

    fun initPDFTron(
        context: Context,
        integratorKey: String?,
        telemetryConfig: DSMTelemetryConfig,
        networkConfig: DSMNetworkConfig
    ) {
        try {
            val clazz = Class.forName(OFFLINE_COMPONENT_CLASS)
            // Takes the first public method named initPDFTron; if there is none, first throws and
            // the catch below handles it.
            val initPdfTronMethod = clazz.methods.first {
                it.name == "initPDFTron"
            }
            // The four arguments are passed by position, so their order and types must match the
            // target method's parameters or invoke throws.
            initPdfTronMethod.invoke(clazz, context, integratorKey, telemetryConfig, networkConfig)
        } catch (e: Exception) {
            // Any failure, including a missing offline class, is only logged at info level, so
            // callers cannot tell whether setup succeeded.
            DSMLog.i(TAG, "Error while instantiating PDFTron Library")
        }
    }

    @Throws(DSException::class)
    fun launchOfflineSigningFromSigningDelegate(
        context: Context,
        envelopeId: String,
        offlineSigningStartTime: Long
    ) {
        try {
            val activity =
                Class.forName("com.dalvoza.androidsdk.offline.ui.activities.OfflineSigningActivity").newInstance()
            if (activity != null) {
                // The created instance is used only to get its runtime class for the explicit
                // intent.
                val intent = Intent(context, activity.javaClass)
                intent.putExtra("EnvelopeId", envelopeId)
                intent.putExtra("OfflineSigningStartTime", offlineSigningStartTime)
                context.startActivity(intent)
            } else {
                DSMLog.e(TAG, "Cannot launch Offline Signing")
                throw DSException(null, "Cannot launch Offline Signing")
            }
        } catch (e: Exception) {
            DSMLog.e(TAG, "Error while launching OfflineSigningActivity ${e.message}")
            // This catch also catches the DSException thrown above, so every failure reaches the
            // caller as a new DSException with the same message.
            throw DSException(null, "Cannot launch Offline Signing")
        }
    }

    fun launchDocumentPreview(
        context: Context,
        fileUri: String
    ) {
        try {
            val activity =
                Class.forName("com.dalvoza.androidsdk.offline.ui.activities.DocumentPreviewActivity").newInstance()
            if (activity != null) {
                val intent = Intent(context, activity.javaClass)
                intent.putExtra("FilePath", fileUri)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            // Preview failures are logged and swallowed, and the caller gets no signal.
            DSMLog.i(TAG, "Error while launching Document Preview ${e.message}")
        }
    }
}
