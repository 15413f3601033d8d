/*
 * Builds an alert dialog from its arguments and from the title, subTitle and privateMessage
 * fields. Taps are reported through two RxJava PublishSubjects instead of a listener interface.
 * Continue emits a minimal signer recipient, and the neutral button, present only when there is a
 * private message, emits that message with the sender and company names. Callers set the text
 * fields and subscribe before the dialog is created.
 */
package com.dalvoza.androidsdk.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.dalvoza.androidsdk.domain.models.PrivateMessage
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.dsmodels.DSRecipientType
import com.dalvoza.androidsdk.ui.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Asks the signer to confirm who is signing and, when the account requires it, to agree to sign
 * electronically; "continue" begins signing.
 */
class ConfirmSignerDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_ENVELOPE_ID = "envelopeId"
        private const val ARG_RECIPIENT_ID = "recipientId"
        private const val ARG_COMPANY = "companyName"
        private const val ARG_AGREEMENT = "esignAgreement"
        private const val ARG_SENDER = "senderName"

        fun newInstance(
            envelopeId: String,
            recipientId: String,
            companyName: String?,
            esignAgreement: String?,
            isOffline: Boolean,
            isFromSender: Boolean,
            senderName: String?
        ): ConfirmSignerDialogFragment = ConfirmSignerDialogFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ENVELOPE_ID, envelopeId)
                putString(ARG_RECIPIENT_ID, recipientId)
                putString(ARG_COMPANY, companyName)
                putString(ARG_AGREEMENT, esignAgreement)
                putString(ARG_SENDER, senderName)
            }
        }
    }

    /**
     * These fields are read in onCreateDialog and are not in the arguments bundle. A fragment
     * recreated by the system therefore starts with all three empty.
     */
    var title: String = ""
    var subTitle: String = ""
    var privateMessage: String = ""

    /**
     * A PublishSubject delivers only to current subscribers, so a tap made before anyone
     * subscribes is lost.
     */
    private val privateMessageClicks = PublishSubject.create<PrivateMessage>()
    private val beginSigningClicks = PublishSubject.create<DSEnvelopeRecipient>()

    val privateMessageReadMoreClickObservable: Observable<PrivateMessage> get() = privateMessageClicks
    val beginSigningClickObservable: Observable<DSEnvelopeRecipient> get() = beginSigningClicks

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val message = listOfNotNull(subTitle.takeIf { it.isNotEmpty() }, args.getString(ARG_AGREEMENT)).joinToString("\n\n")
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ds_continue) { _, _ ->
                val recipient = DSEnvelopeRecipient.Builder().apply { validate = false }
                    .recipientId(args.getString(ARG_RECIPIENT_ID) ?: "")
                    .type(DSRecipientType.SIGNER)
                    .build()
                // The emitted recipient is built with validation off. It carries only the
                // recipient id (empty when the argument is missing) and the SIGNER type.
                beginSigningClicks.onNext(recipient)
            }
            .setNegativeButton(R.string.ds_common_cancel, null)
        // Without private message text the neutral button is left out, so the read-more subject
        // never emits. Cancel only dismisses and emits nothing.
        if (privateMessage.isNotEmpty()) {
            builder.setNeutralButton(R.string.ds_signing_private_message) { _, _ ->
                privateMessageClicks.onNext(PrivateMessage(args.getString(ARG_SENDER), args.getString(ARG_COMPANY), privateMessage))
            }
        }
        return builder.create()
    }
}
