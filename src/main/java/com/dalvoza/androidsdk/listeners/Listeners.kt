package com.dalvoza.androidsdk.listeners

import android.graphics.Bitmap
import com.dalvoza.androidsdk.dsmodels.DSSignatureType
import com.dalvoza.androidsdk.dsmodels.DSTemplateDefinition
import com.dalvoza.androidsdk.dsmodels.DSUser
import com.dalvoza.androidsdk.exceptions.DSAuthenticationException
import com.dalvoza.androidsdk.exceptions.DSRestException
import com.dalvoza.androidsdk.exceptions.DSSigningException
import com.dalvoza.androidsdk.exceptions.DSTemplateException
import com.dalvoza.esign.model.ConsumerDisclosure

interface DSAuthenticationListener {
    fun onSuccess(user: DSUser)
    fun onError(exception: DSAuthenticationException)
}

interface DSLogoutListener {
    fun onSuccess()
    fun onError(message: String?)
}

interface DSGetAccountSettingsListener {
    fun onSuccess()
    fun onError(message: String?)
}

interface DSGetConsumerDisclosureListener {
    fun onSuccess(consumerDisclosure: ConsumerDisclosure)
    fun onError(message: String?)
}

interface DSESignApiListener {
    fun onSuccess(response: Any?)
    fun onError(exception: DSRestException)
}

/** Events of a signing session. */
interface DSOnlineSigningListener {
    fun onStart(envelopeId: String)
    fun onSuccess(envelopeId: String)
    fun onError(envelopeId: String?, exception: DSSigningException)
    fun onCancel(envelopeId: String, recipientId: String?)
    fun onRecipientSigningSuccess(envelopeId: String, recipientId: String)
    fun onRecipientSigningError(envelopeId: String, recipientId: String, exception: DSSigningException)
}

/** Events of a captive (embedded) signing session; the same as those of online signing. */
interface DSCaptiveSigningListener : DSOnlineSigningListener

interface DSDrawListener {
    fun onFinishedDrawing(image: Bitmap?, typeDS: DSSignatureType)
    fun onDrawCanceled()
    fun onError(errorMessage: String?)
}

interface DSTemplateListener {
    fun onComplete(template: DSTemplateDefinition)
    fun onError(exception: DSTemplateException)
}

interface DSUpdateCachedTemplateListener {
    fun onComplete(template: DSTemplateDefinition)
    fun onError(exception: DSTemplateException)
}

/** Outcome of an offline signing session. */
interface DSOfflineSigningListener {
    fun onSuccess(envelopeId: String)
    fun onError(exception: DSSigningException)
}

/** Outcome of using a cached template offline. */
interface DSOfflineUseTemplateListener {
    fun onComplete(envelopeId: String)
    fun onError(exception: DSTemplateException)
}
