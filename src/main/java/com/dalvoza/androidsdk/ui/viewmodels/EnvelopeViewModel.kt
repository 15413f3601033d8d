/*
 * Each public method passes a repository Single to run. run posts LOADING, does the work on the io
 * scheduler and posts SUCCESS or ERROR on the main thread into that method's own LiveData.
 * Subscriptions are kept by the composite handler and disposed in onCleared, so no results arrive
 * after the view model is cleared. getEnvelope reports errors as DSSigningException, and the other
 * methods use envelopeError.
 */
package com.dalvoza.androidsdk.ui.viewmodels

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvoza.androidsdk.core.disposables.CompositeDisposableHandler
import com.dalvoza.androidsdk.core.disposables.IDisposableHandler
import com.dalvoza.androidsdk.domain.db.repository.EnvelopeRepository
import com.dalvoza.androidsdk.domain.dto.EnvelopeDto
import com.dalvoza.androidsdk.dsmodels.DSEnvelope
import com.dalvoza.androidsdk.dsmodels.DSSignatureType
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import com.dalvoza.androidsdk.exceptions.DSSigningException
import com.dalvoza.androidsdk.ui.livedata.LiveDataWrapper
import com.dalvoza.androidsdk.ui.livedata.ResourceStatus
import com.dalvoza.esign.model.Envelope
import com.dalvoza.esign.model.UserSignature
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The envelope of a signing session: fetched from the server, cached, and the signer's adopted
 * signature and initials.
 */
class EnvelopeViewModel : ViewModel(), IDisposableHandler by CompositeDisposableHandler() {

    /**
     * One repository per view model, shared by all of its requests.
     */
    private val repository = EnvelopeRepository()

    val getEnvelopeLiveDataWrapper = MutableLiveData<LiveDataWrapper<DSEnvelope, DSSigningException>>()
    val deleteCachedEnvelopeLiveDataWrapper = MutableLiveData<LiveDataWrapper<String, DSEnvelopeException>>()
    val cacheEnvelopeLiveDataWrapper = MutableLiveData<LiveDataWrapper<String, DSEnvelopeException>>()
    val fetchEnvelopeLiveDataWrapper = MutableLiveData<LiveDataWrapper<Envelope, DSEnvelopeException>>()
    val setRecipientSignatureLiveDataWrapper = MutableLiveData<LiveDataWrapper<Boolean, DSEnvelopeException>>()
    val setRecipientInitialsLiveDataWrapper = MutableLiveData<LiveDataWrapper<Boolean, DSEnvelopeException>>()
    val getRecipientDSSignatureLiveDataWrapper =
        MutableLiveData<LiveDataWrapper<Pair<DSSignatureType, UserSignature>, DSEnvelopeException>>()

    /**
     * T is bound to Any because an RxJava Single cannot emit null. LOADING is set with setValue on
     * the calling thread, so each public method has to be called on the main thread.
     */
    private fun <T : Any, E> run(single: Single<T>, target: MutableLiveData<LiveDataWrapper<T, E>>, error: (Throwable) -> E) {
        target.value = LiveDataWrapper(ResourceStatus.LOADING)
        addDisposableToCompositeDisposable(
            single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ target.value = LiveDataWrapper(ResourceStatus.SUCCESS, it) },
                    { target.value = LiveDataWrapper(ResourceStatus.ERROR, exception = error(it)) })
        )
    }

    /**
     * A DSEnvelopeException is passed through unchanged. Any other throwable is wrapped, keeping
     * only its message.
     */
    private fun envelopeError(e: Throwable) = e as? DSEnvelopeException ?: DSEnvelopeException(null, e.message)

    /** The envelope with its recipients, from the server. */
    fun getEnvelope(envelopeId: String, includeRecipients: Boolean) {
        // The API envelope is converted to a DSEnvelope before SUCCESS is posted. Any failure,
        // including a failed conversion, becomes a DSSigningException.
        run(repository.fetchEnvelopeSingle(envelopeId, null).map { EnvelopeDto().buildDSEnvelopeFomApi(it) },
            getEnvelopeLiveDataWrapper) { DSSigningException(it.message) }
    }

    fun fetchEnvelope(envelopeId: String) {
        // Uses the same fetch as getEnvelope but posts the raw API Envelope, with the envelope
        // error mapping.
        run(repository.fetchEnvelopeSingle(envelopeId, null), fetchEnvelopeLiveDataWrapper, ::envelopeError)
    }

    fun cacheEnvelope(envelope: DSEnvelope) {
        // The String posted on success is whatever the repository's cache Single emits.
        run(repository.getCacheEnvelopeSingle(envelope), cacheEnvelopeLiveDataWrapper, ::envelopeError)
    }

    fun setRecipientSignature(envelopeId: String, recipientId: String, image: Bitmap) {
        // A Completable carries no value. toSingleDefault(true) turns its completion into true, so
        // run can post SUCCESS with a value.
        run(repository.setRecipientSignature(envelopeId, recipientId, image).toSingleDefault(true),
            setRecipientSignatureLiveDataWrapper, ::envelopeError)
    }

    fun setRecipientInitials(envelopeId: String, recipientId: String, image: Bitmap) {
        run(repository.setRecipientInitials(envelopeId, recipientId, image).toSingleDefault(true),
            setRecipientInitialsLiveDataWrapper, ::envelopeError)
    }

    fun getRecipientSignature(envelopeId: String, recipientId: String, type: DSSignatureType) {
        // Pairing the requested type with the result lets the observer of this one LiveData tell
        // whether a signature or initials request was answered.
        run(repository.getRecipientSignature(envelopeId, recipientId).map { Pair(type, it) },
            getRecipientDSSignatureLiveDataWrapper, ::envelopeError)
    }

    /**
     * Disposing here stops pending requests from posting to LiveData after the view model is
     * cleared.
     */
    override fun onCleared() {
        clearAllDisposables()
        super.onCleared()
    }
}
