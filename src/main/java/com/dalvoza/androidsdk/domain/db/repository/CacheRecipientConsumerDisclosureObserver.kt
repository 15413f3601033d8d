/*
 * Handles a downloaded consumer disclosure for one envelope recipient. It copies the account eSign
 * id, the must-agree flag and the agreement text onto that recipient, caches the recipient under
 * the envelope id, and emits the recipient id. The subscription is registered with the repository
 * on subscribe and removed again on either outcome. Failures are logged and passed to the emitter
 * as an envelope exception with code 703.
 */
package com.dalvoza.androidsdk.domain.db.repository

import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.domain.models.Envelope
import com.dalvoza.androidsdk.dsmodels.DSEnvelopeRecipient
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import com.dalvoza.esign.model.ConsumerDisclosure
import io.reactivex.SingleEmitter
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class CacheRecipientConsumerDisclosureObserver(private val dsEnvelopeRecipient:DSEnvelopeRecipient,
                                               private val repository: EnvelopeRepository,
                                               private val envelope: Envelope,
                                               private val emitter: SingleEmitter<String>) :
    SingleObserver<ConsumerDisclosure> {

    /**
     * Set in onSubscribe. If it is still null when the request ends, no removal is attempted.
     */
    var recipientConsumerDisclosureDisposable: Disposable? = null

    override fun onSubscribe(disposable: Disposable) {
        recipientConsumerDisclosureDisposable = disposable
        repository.addDisposableToCompositeDisposable(disposable)
    }

    override fun onError(exception: Throwable) {
        recipientConsumerDisclosureDisposable?.let {
            repository.removeDisposableFromCompositeDisposable(it)
        }
        DSMLog.e(EnvelopeRepository.TAG, "Error while downloading recipient consumer disclosure $exception")
        emitter.onError(DSEnvelopeException("703",
            "Error while downloading recipient consumer disclosure ${exception.message}"))
    }

    override fun onSuccess(consumerDisclosure: ConsumerDisclosure) {
        // Here the handle is released before caching, so it is no longer tracked even if the cache
        // write throws.
        recipientConsumerDisclosureDisposable?.let {
            repository.removeDisposableFromCompositeDisposable(it)
        }
        // Save consumer disclosure
        dsEnvelopeRecipient.offlineAttributes?.accountESignId = consumerDisclosure.accountEsignId
        // The flag arrives as a string. toBoolean gives true only for "true" in any letter case,
        // and a missing flag stays null.
        dsEnvelopeRecipient.mustAgreeToEsign = consumerDisclosure.mustAgreeToEsign?.toBoolean()
        dsEnvelopeRecipient.eSignAgreement = consumerDisclosure.esignAgreement
        repository.cacheDSEnvelopeRecipient(dsEnvelopeRecipient, envelope.envelopeId)
        emitter.onSuccess(dsEnvelopeRecipient.recipientId) // pass the recipientId
    }
}
