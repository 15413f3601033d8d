/*
 * Result of a drawing screen: the bitmap and its kind, a cancellation, or an error message.
 */
package com.dalvoza.androidsdk.listeners

import android.graphics.Bitmap
import com.dalvoza.androidsdk.dsmodels.DSSignatureType

interface DSDrawListener {
    fun onFinishedDrawing(image: Bitmap?, signatureType: DSSignatureType)
    fun onDrawCanceled()
    fun onError(errorMessage: String?)
}
