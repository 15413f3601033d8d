package com.dalvoza.androidsdk.ui.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.domain.models.PrivateMessage
import com.dalvoza.androidsdk.domain.models.SigningApiDeclineOptions
import com.dalvoza.androidsdk.domain.util.AuthUtils
import com.dalvoza.androidsdk.domain.util.EnvelopeUtils
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.dsmodels.DSSignatureType
import com.dalvoza.androidsdk.ui.R
import com.dalvoza.androidsdk.ui.viewmodels.OnlineSigningActivityViewModel
import com.dalvoza.androidsdk.ui.viewmodels.ViewModelFactory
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

    var title: String = ""
    var subTitle: String = ""
    var privateMessage: String = ""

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
                    .type(com.dalvoza.androidsdk.dsmodels.DSRecipientType.SIGNER)
                    .build()
                beginSigningClicks.onNext(recipient)
            }
            .setNegativeButton(R.string.ds_common_cancel, null)
        if (privateMessage.isNotEmpty()) {
            builder.setNeutralButton(R.string.ds_signing_private_message) { _, _ ->
                privateMessageClicks.onNext(PrivateMessage(args.getString(ARG_SENDER), args.getString(ARG_COMPANY), privateMessage))
            }
        }
        return builder.create()
    }
}

/** Shows the sender's private message to the signer. */
class PrivateMessageDialogFragment : DialogFragment() {

    companion object {
        val TAG: String = PrivateMessageDialogFragment::class.java.simpleName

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
        return AlertDialog.Builder(requireContext())
            .setTitle(listOfNotNull(args.getString("senderName"), args.getString("companyName")).joinToString(", "))
            .setMessage(args.getString("message"))
            .setPositiveButton(R.string.ds_ok, null)
            .create()
    }
}

/** Asks for the reason of declining to sign. */
class DeclineToSignDialogFragment : DialogFragment() {

    interface IDeclineToSignInterface {
        fun declineToSignDeclined(declineFragment: DeclineToSignDialogFragment?, reason: String?, isConsentWithdrawal: Boolean)
        fun declineToSignCanceled(declineFragment: DeclineToSignDialogFragment?)
    }

    companion object {
        val TAG: String = DeclineToSignDialogFragment::class.java.simpleName

        fun newInstance(listener: IDeclineToSignInterface, options: SigningApiDeclineOptions): DeclineToSignDialogFragment =
            DeclineToSignDialogFragment().apply {
                this.listener = listener
                this.options = options
            }
    }

    private var listener: IDeclineToSignInterface? = null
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

/**
 * Lets the signer draw a signature or initials; the drawing goes to the draw listener that the
 * activity set on DSMDomain.
 */
class DrawSignatureFragment : DialogFragment() {

    companion object {
        val TAG: String = DrawSignatureFragment::class.java.simpleName
        private const val ARG_TYPE = "type"

        fun newInstance(type: DSSignatureType): DrawSignatureFragment =
            DrawSignatureFragment().apply { arguments = Bundle().apply { putSerializable(ARG_TYPE, type) } }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val type = requireArguments().getSerializable(ARG_TYPE) as DSSignatureType
        val pad = DrawingView(requireContext())
        return AlertDialog.Builder(requireContext())
            .setView(pad)
            .setPositiveButton(R.string.ds_ok) { _, _ -> DSMDomain.getInstance().drawListener?.onFinishedDrawing(pad.bitmap(), type) }
            .setNegativeButton(R.string.ds_common_cancel) { _, _ -> DSMDomain.getInstance().drawListener?.onDrawCanceled() }
            .create()
    }

    /** A pad that keeps the strokes drawn on it. */
    private class DrawingView(context: android.content.Context) : View(context) {
        private val path = Path()
        private val paint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 6f
            isAntiAlias = true
        }

        init {
            minimumHeight = 400
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawPath(path, paint)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
                MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            }
            invalidate()
            return true
        }

        fun bitmap(): Bitmap = Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888).also {
            Canvas(it).apply {
                drawColor(Color.WHITE)
                drawPath(path, paint)
            }
        }
    }
}

/**
 * Lists the signers of the envelope the hosting signing screen holds that the signed-in user can
 * sign for now, in signing order; picking one reports it on [callbackEvent].
 */
class SignersListFragment : Fragment() {

    /** What the hosting activity does for the list. */
    interface ISignersListFragment

    companion object {
        val TAG: String = SignersListFragment::class.java.simpleName

        fun newInstance(envelopeId: String, recipientId: String?, isOffline: Boolean): Fragment =
            SignersListFragment().apply {
                arguments = Bundle().apply {
                    putString("envelopeId", envelopeId)
                    putString("recipientId", recipientId)
                    putBoolean("isOffline", isOffline)
                }
            }
    }

    private val signerClicks = PublishSubject.create<DSEnvelopeRecipient>()

    val callbackEvent: Observable<DSEnvelopeRecipient> get() = signerClicks

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val envelope = ViewModelProviders.of(requireActivity(), ViewModelFactory())
            .get(OnlineSigningActivityViewModel::class.java).envelope
        val recipients = EnvelopeUtils.getEligibleRecipientsForOnlineSigning(
            AuthUtils.getAuthUser().user, envelope?.recipients, requireArguments().getString("recipientId"))
        val list = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            isClickable = true
        }
        recipients.forEach { recipient ->
            list.addView(TextView(requireContext()).apply {
                text = recipient.signerName
                setPadding(48, 36, 48, 36)
                setOnClickListener { signerClicks.onNext(recipient) }
            })
        }
        return list
    }
}
