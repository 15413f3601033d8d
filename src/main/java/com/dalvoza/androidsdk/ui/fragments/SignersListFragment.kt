/*
 * Builds a vertical list of tappable signer names in code, with no layout resource. The envelope
 * is read from the signing view model that the hosting activity owns. The signed-in user, the
 * envelope's recipients and the recipientId argument go to the eligibility filter. Taps are pushed
 * into a subject that callers subscribe to through callbackEvent.
 */
package com.dalvoza.androidsdk.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dalvoza.androidsdk.domain.util.AuthUtils
import com.dalvoza.androidsdk.domain.util.EnvelopeUtils
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.ui.viewmodels.OnlineSigningActivityViewModel
import com.dalvoza.androidsdk.ui.viewmodels.ViewModelFactory
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Lists the signers of the envelope the hosting signing screen holds that the signed-in user can
 * sign for now, in signing order; picking one reports it on [callbackEvent].
 */
class SignersListFragment : Fragment() {

    /** What the hosting activity does for the list. */
    interface ISignersListFragment

    companion object {
        val TAG: String = SignersListFragment::class.java.simpleName

        /**
         * Packs the arguments into a Bundle so they are still there when the fragment is
         * recreated. onCreateView reads only recipientId from them.
         */
        fun newInstance(envelopeId: String, recipientId: String?, isOffline: Boolean): Fragment =
            SignersListFragment().apply {
                arguments = Bundle().apply {
                    putString("envelopeId", envelopeId)
                    putString("recipientId", recipientId)
                    putBoolean("isOffline", isOffline)
                }
            }
    }

    /**
     * A PublishSubject only delivers taps that happen after a subscriber attaches. Taps made
     * before anyone subscribes are lost.
     */
    private val signerClicks = PublishSubject.create<DSEnvelopeRecipient>()

    /**
     * Exposed as a plain Observable, so callers can listen but cannot emit.
     */
    val callbackEvent: Observable<DSEnvelopeRecipient> get() = signerClicks

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Scoping to requireActivity() returns the activity's shared instance, the same one the
        // host and sibling fragments use, not a new one for this fragment.
        val envelope = ViewModelProviders.of(requireActivity(), ViewModelFactory())
            .get(OnlineSigningActivityViewModel::class.java).envelope
        val recipients = EnvelopeUtils.getEligibleRecipientsForOnlineSigning(
            AuthUtils.getAuthUser().user, envelope?.recipients, requireArguments().getString("recipientId"))
        val list = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            // A clickable background takes touches on the list's empty area, so they do not pass
            // through to views behind it.
            isClickable = true
        }
        recipients.forEach { recipient ->
            list.addView(TextView(requireContext()).apply {
                text = recipient.signerName
                // The padding values are raw pixels, so the rows look smaller on denser screens.
                setPadding(48, 36, 48, 36)
                // Each row's listener captures its own recipient and emits it on tap.
                setOnClickListener { signerClicks.onNext(recipient) }
            })
        }
        return list
    }
}
