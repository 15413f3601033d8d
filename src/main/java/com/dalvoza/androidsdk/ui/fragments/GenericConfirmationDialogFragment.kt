/*
 * Builds an AlertDialog entirely from an arguments Bundle keyed by the PARAM_ constants, adding a
 * button only for each label that is present. The listener is looked up at click time rather than
 * stored, so answers reach the current parent fragment or activity even after recreation. The tag
 * stored in the Bundle is passed back with every answer so one listener can tell dialogs apart.
 */
package com.dalvoza.androidsdk.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A dialog with up to three answers; each answer, and Back, is reported with the dialog's tag to
 * the parent fragment when that implements [IGenericConfirmationDialogInterface], else to the
 * activity.
 */
class GenericConfirmationDialogFragment : DialogFragment() {

    interface IGenericConfirmationDialogInterface {
        fun genericConfirmationPositiveAction(tag: String?)
        fun genericConfirmationNeutralAction(tag: String?)
        fun genericConfirmationNegativeAction(tag: String?)
        fun genericConfirmationBackPressed(tag: String?)
    }

    companion object {
        const val PARAM_SPECIFIC_TAG = "specificTag"
        const val PARAM_TITLE = "title"
        const val PARAM_MESSAGE = "message"
        const val PARAM_POSITIVE_CTA = "positiveCta"
        const val PARAM_NEGATIVE_CTA = "negativeCta"
        const val PARAM_NEUTRAL_CTA = "neutralCta"
        const val PARAM_CANCELABLE = "cancelable"

        fun newInstance(params: Bundle): GenericConfirmationDialogFragment =
            GenericConfirmationDialogFragment().apply { arguments = params }
    }

    /**
     * Read from the arguments each time, so it survives recreation. show() also uses it as the
     * fragment tag.
     */
    private val specificTag: String? get() = arguments?.getString(PARAM_SPECIFIC_TAG)

    /**
     * The parent fragment is used when it implements the interface, otherwise the activity. If
     * neither does, the answer is dropped.
     */
    private fun target(): IGenericConfirmationDialogInterface? =
        parentFragment as? IGenericConfirmationDialogInterface ?: activity as? IGenericConfirmationDialogInterface

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, specificTag)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // cancelable defaults to true when missing. When it is false, Back and outside taps don't
        // dismiss the dialog, so onCancel is never reached.
        isCancelable = args.getBoolean(PARAM_CANCELABLE, true)
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(args.getString(PARAM_TITLE))
            .setMessage(args.getString(PARAM_MESSAGE))
        // A null label leaves its button out, so a bundle with only positiveCta gives a one-button
        // dialog.
        args.getString(PARAM_POSITIVE_CTA)?.let {
            builder.setPositiveButton(it) { _, _ -> target()?.genericConfirmationPositiveAction(specificTag) }
        }
        args.getString(PARAM_NEGATIVE_CTA)?.let {
            builder.setNegativeButton(it) { _, _ -> target()?.genericConfirmationNegativeAction(specificTag) }
        }
        args.getString(PARAM_NEUTRAL_CTA)?.let {
            builder.setNeutralButton(it) { _, _ -> target()?.genericConfirmationNeutralAction(specificTag) }
        }
        return builder.create()
    }

    /**
     * A dialog button dismisses without canceling, so only Back or an outside tap reaches here,
     * and one dismissal never reports both a button and Back.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        target()?.genericConfirmationBackPressed(specificTag)
    }
}
