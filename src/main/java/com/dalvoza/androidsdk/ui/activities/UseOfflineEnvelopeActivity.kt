/*
 * Loads a cached envelope on an I/O thread and shows a name and email field pair for each
 * recipient, ordered by routing order. On start it writes the edits into the recipient objects,
 * saves each one through the repository, and then hands the envelope to the template delegate's
 * offline signing. The fields list of Triples ties each recipient to its two EditTexts between
 * display and save. Both subscriptions go into the repository's composite disposable, which is
 * cleared in onDestroy. Any error is logged, sent to both offline template listeners and closes
 * the screen.
 */
package com.dalvoza.androidsdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvoza.androidsdk.DocuSign
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.domain.db.repository.EnvelopeRepository
import com.dalvoza.androidsdk.dsmodels.DSDocumentInsertAtPosition
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.exceptions.DSTemplateException
import com.dalvoza.androidsdk.ui.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URI

/**
 * The recipients of an envelope made offline from a template, before offline signing: each
 * recipient's name and email can be filled in, then offline signing starts.
 */
class UseOfflineEnvelopeActivity : DSIActivity() {
    companion object {
        private const val TAG = "UseOfflineEnvelopeActivity"

        fun getIntent(
            context: Context,
            envelopeId: String,
            templateId: String,
            pdfToAddUri: URI?,
            insertPdfAtPosition: DSDocumentInsertAtPosition?
        ): Intent = Intent(context, UseOfflineEnvelopeActivity::class.java)
            .putExtra("EnvelopeId", envelopeId)
            .putExtra("TemplateId", templateId)
            .putExtra("PdfToAddUri", pdfToAddUri)
            .putExtra("InsertPdfAtPosition", insertPdfAtPosition)
    }

    /**
     * One repository per screen. Its composite disposable holds both the load and the save, so
     * leaving the screen disposes whichever is still running.
     */
    private val repository = EnvelopeRepository()
    /**
     * Filled by showRecipients in display order and read by startSigning.
     */
    private val fields = mutableListOf<Triple<DSEnvelopeRecipient, EditText, EditText>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ds_use_offline_envelope_activity)
        val envelopeId = intent.getStringExtra("EnvelopeId") ?: ""
        // A null envelope shows no recipients rather than failing, and a failed read goes to fail.
        repository.addDisposableToCompositeDisposable(
            repository.getCachedEnvelopeSingle(envelopeId, false, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showRecipients(it?.recipients ?: emptyList()) }, { fail(it) })
        )
        // The button works before the envelope has loaded. In that case fields is empty, nothing
        // is written, and signing starts with the recipients as stored.
        findViewById<Button>(R.id.ds_offline_start_signing).setOnClickListener { startSigning(envelopeId) }
    }

    override fun onDestroy() {
        repository.clearAllDisposables()
        super.onDestroy()
    }

    private fun showRecipients(recipients: List<DSEnvelopeRecipient>) {
        val list = findViewById<LinearLayout>(R.id.ds_offline_recipients)
        // Recipients without a routing order sort as order 1, and sortedBy is stable. For example,
        // orders 2, null, 1 show as null, 1, 2, because the null recipient and the order-1
        // recipient tie at 1 and keep their stored order.
        recipients.sortedBy { it.routingOrder ?: 1 }.forEach { recipient ->
            list.addView(TextView(this).apply { text = recipient.roleName })
            val name = EditText(this).apply { setHint(R.string.ds_offline_recipient_name); setText(recipient.signerName) }
            val email = EditText(this).apply { setHint(R.string.ds_offline_recipient_email); setText(recipient.email) }
            list.addView(name)
            list.addView(email)
            // A new EditText is created for each recipient on every call, so a second delivery
            // would add a second set of rows and entries.
            fields.add(Triple(recipient, name, email))
        }
    }

    /** Keeps the names and emails given, then opens offline signing of the envelope. */
    private fun startSigning(envelopeId: String) {
        // The recipient objects are changed on the main thread first, so the background save
        // writes the edited values.
        fields.forEach { (recipient, name, email) ->
            recipient.signerName = name.text.toString()
            recipient.email = email.text.toString()
        }
        // Recipients are saved one after another on the I/O thread. Signing starts only after all
        // saves return, and an exception from any save goes to fail instead.
        repository.addDisposableToCompositeDisposable(
            Single.fromCallable { fields.forEach { repository.updateEnvelopeRecipient(it.first, envelopeId) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only whether a PDF URI was passed is handed on, not the URI itself. A
                    // missing or wrong-type position becomes null.
                    DocuSign.getInstance().getTemplateDelegate().startOfflineSigning(
                        this, intent.getStringExtra("TemplateId") ?: "", envelopeId,
                        intent.getSerializableExtra("PdfToAddUri") != null,
                        intent.getSerializableExtra("InsertPdfAtPosition") as? DSDocumentInsertAtPosition
                    )
                    // The screen closes as soon as offline signing has been handed off.
                    finish()
                }, { fail(it) })
        )
    }

    private fun fail(error: Throwable) {
        DSMLog.e(TAG, error)
        val delegate = DocuSign.getInstance().getTemplateDelegate()
        // Both listeners get the same error message; each is skipped when null.
        delegate.offlineUseTemplateListener?.onError(DSTemplateException(error.message))
        delegate.offlineUseTemplateWithPhotoListener?.onError(DSTemplateException(error.message))
        finish()
    }
}
