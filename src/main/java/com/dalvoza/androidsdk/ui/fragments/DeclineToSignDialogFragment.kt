/*
 * Shows a text box for the decline reason. Decline passes the typed text, possibly empty, and the
 * consent-withdrawal flag from the options to the listener set in newInstance, and Cancel calls
 * declineToSignCanceled.
 */
package com.dalvoza.androidsdk.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.dalvoza.androidsdk.domain.models.SigningApiDeclineOptions
import com.dalvoza.androidsdk.ui.R

/** Asks for the reason of declining to sign. */
class DeclineToSignDialogFragment : DialogFragment() {

    interface IDeclineToSignInterface {
        fun declineToSignDeclined(declineFragment: DeclineToSignDialogFragment?, reason: String?, isConsentWithdrawal: Boolean)
        fun declineToSignCanceled(declineFragment: DeclineToSignDialogFragment?)
    }

    companion object {
        val TAG: String = DeclineToSignDialogFragment::class.java.simpleName

        /**
         * The listener and options are set as plain fields, not arguments.
         */
        fun newInstance(listener: IDeclineToSignInterface, options: SigningApiDeclineOptions): DeclineToSignDialogFragment =
            DeclineToSignDialogFragment().apply {
                this.listener = listener
                this.options = options
            }
    }

    /**
     * Not kept across recreation; when null, both buttons just dismiss the dialog.
     */
    private var listener: IDeclineToSignInterface? = null
    /**
     * isConsentWithdrawal is true only when these options exist and withdrawConsent is true. A
     * null options object gives false.
     */
    private var options: SigningApiDeclineOptions? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val reason = EditText(requireContext())
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.ds_signing_declining_signing)
            .setView(reason)
            .setPositiveButton(R.string.ds_signing_decline) { _, _ ->
                listener?.declineToSignDeclined(this, reason.text.toString(), options?.withdrawConsent == true)
            }
            .setNegativeButton(R.string.ds_common_cancel) { _, _ -> listener?.declineToSignCanceled(this) }
            .create()
    }
}
