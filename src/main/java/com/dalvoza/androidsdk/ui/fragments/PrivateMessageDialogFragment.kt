/*
 * Shows a dialog with one OK button built from three optional strings. newInstance stores the
 * strings in the fragment's arguments Bundle, and onCreateDialog reads them back by the same keys,
 * so they are still there when the system recreates the fragment.
 */
package com.dalvoza.androidsdk.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.dalvoza.androidsdk.ui.R

/** Shows the sender's private message to the signer. */
class PrivateMessageDialogFragment : DialogFragment() {

    companion object {
        val TAG: String = PrivateMessageDialogFragment::class.java.simpleName

        /**
         * The keys written here must match the ones onCreateDialog reads. Any of the three values
         * may be null.
         */
        fun newInstance(senderName: String?, companyName: String?, message: String?): DialogFragment =
            PrivateMessageDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("senderName", senderName)
                    putString("companyName", companyName)
                    putString("message", message)
                }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // The title joins the sender and company names that are present with ", ". For example,
        // both present gives "Sender, Company", one present gives just that name, and none gives
        // an empty title. The OK button has no listener, so tapping it only dismisses the dialog.
        return AlertDialog.Builder(requireContext())
            .setTitle(listOfNotNull(args.getString("senderName"), args.getString("companyName")).joinToString(", "))
            .setMessage(args.getString("message"))
            .setPositiveButton(R.string.ds_ok, null)
            .create()
    }
}
