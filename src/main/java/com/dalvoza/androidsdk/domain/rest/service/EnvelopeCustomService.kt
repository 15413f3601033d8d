/*
 * Both setters encode the bitmap as PNG and PUT it to the same endpoint, differing only in the
 * imageType path segment. The result is a Completable, with no value.
 */
package com.dalvoza.androidsdk.domain.rest.service

import android.graphics.Bitmap
import io.reactivex.Completable
import java.io.ByteArrayOutputStream
import okhttp3.MediaType
import okhttp3.RequestBody

/** Sets the signature and initials images a recipient adopted. */
internal class EnvelopeCustomService : ESignRetrofitService() {

    fun setRecipientSignatureImage(accountId: String, envelopeId: String, recipientId: String, image: Bitmap): Completable =
        wrapCompletable(TAG, traceToken()) { api().setRecipientImage(accountId, envelopeId, recipientId, "signature_image", png(image)) }

    fun setRecipientInitialsImage(accountId: String, envelopeId: String, recipientId: String, image: Bitmap): Completable =
        wrapCompletable(TAG, traceToken()) { api().setRecipientImage(accountId, envelopeId, recipientId, "initials_image", png(image)) }

    private fun png(image: Bitmap): RequestBody {
        val out = ByteArrayOutputStream()
        // PNG is lossless, so the quality of 100 is ignored, and the whole encoded image is held
        // in memory before it is sent.
        image.compress(Bitmap.CompressFormat.PNG, 100, out)
        return RequestBody.create(MediaType.parse("image/png"), out.toByteArray())
    }

    companion object {
        private const val TAG = "EnvelopeCustomService"
    }
}
