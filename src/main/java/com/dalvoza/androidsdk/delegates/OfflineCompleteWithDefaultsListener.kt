package com.dalvoza.androidsdk.delegates

import android.content.Context

import com.dalvoza.androidsdk.DocuSign
import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.domain.listeners.CacheEnvelopeFromEnvelopeDefaultsListener
import com.dalvoza.androidsdk.dsmodels.DSDocumentInsertAtPosition
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import com.dalvoza.androidsdk.exceptions.DSTemplateException
import com.dalvoza.androidsdk.exceptions.DocuSignNotInitializedException
import com.dalvoza.androidsdk.ui.activities.UseOfflineEnvelopeActivity

import java.net.URI
import java.util.Locale

/**
 * Class [OfflineCompleteWithDefaultsListener] implements CacheEnvelopeFromEnvelopeDefaultsListener to handle
 * the result of caching an envelope from the envelope defaults in offline mode. It has 2 override methods
 * to handle the success event and the failure event.
 */
internal class OfflineCompleteWithDefaultsListener(
    private val context: Context,
    private val templateId: String,
    private val pdfToAddUri: URI?,
    private val insertPdfAtPosition: DSDocumentInsertAtPosition?,
    private val delegate: DSTemplateDelegate
) : CacheEnvelopeFromEnvelopeDefaultsListener {

    /**
     * This method is executed after the envelope is cached successfully. From here 2 other
     * paths are chosen based on a boolean flag that decides if the recipients screen should be shown or not.
     * The boolean is obtained from the custom settings.
     */
    @Throws(DSMCoreException::class, DocuSignNotInitializedException::class)
    override fun onComplete(envelopeId: String) {
        val customSettings = DocuSign.getInstance().getCustomSettingsDelegate().customSettings
        // Only an explicit false skips the recipients screen. If customSettings is null, or the
        // flag is anything but false, the else branch shows the screen.
        if (customSettings?.displayTemplateRecipientsScreen == false) {
            // The PDF is passed only as a presence flag here, while the activity in the else
            // branch receives the URI itself.
            delegate.startOfflineSigning(
                context, templateId, envelopeId,
                pdfToAddUri != null,
                insertPdfAtPosition
            )
        } else {
            val intent = UseOfflineEnvelopeActivity.getIntent(
                context, envelopeId, templateId, pdfToAddUri,
                insertPdfAtPosition
            )
            context.startActivity(intent)
        }
    }

    /**
     * From this method an error event is sent and the error is passed to the client application's
     * listeners, so the client application can handle the error (show a UI popup or other).
     */
    @Throws(DSMCoreException::class, DocuSignNotInitializedException::class)
    override fun onError(exception: DSEnvelopeException) {
        // The error event is sent before either client listener is notified. Locale.ENGLISH keeps
        // the lowercased position the same on every device locale. A null position sends null.
        delegate.sendErrorEvent(
            pdfToAddUri != null, insertPdfAtPosition?.toString()?.lowercase(Locale.ENGLISH),
            exception
        )
        // Gives the text "errorCode : message", for example "5 : failed". A null message shows up
        // as the text "null".
        delegate.offlineUseTemplateListener?.onError(
            DSTemplateException(
                exception.errorCode.toString() + " : " + exception.message
            )
        )
        // Both listeners get their own exception when both are set. Any listener that is unset is
        // skipped.
        delegate.offlineUseTemplateWithPhotoListener?.onError(
            DSTemplateException(
                exception.errorCode.toString() + " : " + exception.message
            )
        )
    }
}
