/*
 * Fetches the online signing URL for one envelope recipient and keeps a local envelope and current
 * signer in step with later changes. fetchSigningUrl records the signer and sets the LiveData to
 * loading, then requests the URL on the io thread. On the main thread it posts either the URL or a
 * DSSigningException to onlineSigningLiveDataWrapper. The two update methods copy the current
 * signer's completed status, or a recipient's new email, into the envelope's recipients, matched
 * by recipientId.
 */
package com.dalvoza.androidsdk.ui.viewmodels

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.domain.rest.service.SigningService
import com.dalvoza.androidsdk.dsmodels.DSEnvelope
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.dsmodels.DSRecipient
import com.dalvoza.androidsdk.dsmodels.DSUser
import com.dalvoza.androidsdk.exceptions.DSSigningException
import com.dalvoza.androidsdk.ui.livedata.LiveDataWrapper
import com.dalvoza.androidsdk.util.RecipientStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OnlineSigningActivityViewModel : BaseViewModel<String, DSSigningException>() {
    companion object {
        private const val TAG = "OnlineSigningActivityViewModel"

        const val ERROR_ONLINESIGNING_URL_NULL = "Online Signing Url is null"
        const val ERROR_ONLINESIGNING_ENVELOPEVIEWS_NULL = "EnvelopeViews is null"
    }

    val onlineSigningLiveDataWrapper by lazy { initOnlineSigningLiveDataWrapper() }
    var envelope: DSEnvelope? = null
    /**
     * Set by fetchSigningUrl before the request starts, so it names the signer even when the
     * request fails.
     */
    var currentSigner: DSEnvelopeRecipient? = null
    var loadingTimeStart: Long? = null
    /**
     * Passed to getOnlineSigningUrl, so it has to be set before fetchSigningUrl is called.
     */
    var isCaptiveSigning: Boolean = false
    internal val signingService = SigningService()

    private fun initOnlineSigningLiveDataWrapper() = MutableLiveData<LiveDataWrapper<String, DSSigningException>>()

    internal fun fetchSigningUrl(user: DSUser, envelopeId: String, signer: DSEnvelopeRecipient) {
        this.currentSigner = signer
        setLiveDataWrapperLoading()
        val disposable = signingService.getOnlineSigningUrl(user, envelopeId, signer, isCaptiveSigning)
            .subscribeOn(Schedulers.io()) // "work" on io thread
            .observeOn(AndroidSchedulers.mainThread()) // "listen" on UIThread
            .subscribe(
                { url ->
                    if (TextUtils.isEmpty(url.url)) {
                        // A successful response whose url is null or empty is reported as an
                        // error, not as a value.
                        setLiveDataWrapperException(DSSigningException(ERROR_ONLINESIGNING_URL_NULL))
                    } else {
                        setLiveDataWrapperSuccessValue(url.url)
                    }
                },
                { error ->
                    DSMLog.e(TAG, "Error in getSigningUrl: ${error.message}")
                    setLiveDataWrapperException(DSSigningException(error.message))
                }
            )
        addDisposableToCompositeDisposable(disposable)
    }

    override fun setLiveDataWrapperValue(liveDataWrapper:
                                         LiveDataWrapper<String, DSSigningException>) {
        onlineSigningLiveDataWrapper.value = liveDataWrapper
    }

    fun updateEnvelopeWithCurrentSignerStatus() {
        // Only a COMPLETED status is copied; any other status, or a null envelope or signer,
        // leaves the recipients unchanged.
        if(currentSigner?.status == RecipientStatus.COMPLETED) {
            envelope?.recipients?.forEach{
                if (it.recipientId == currentSigner?.recipientId) {
                    it.status = RecipientStatus.COMPLETED
                }
            }
        }
    }

    fun updateCurrentSignerEmail(recipient: DSRecipient) {
        // Both the current signer and every envelope recipient with the same recipientId get the
        // new email.
        if(currentSigner?.recipientId == recipient.recipientId) {
            currentSigner?.email = recipient.email
        }
        envelope?.recipients?.forEach{
            if (it.recipientId == recipient.recipientId) {
                it.email = recipient.email
            }
        }
    }
}
