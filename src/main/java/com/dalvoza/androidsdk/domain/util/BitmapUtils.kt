package com.dalvoza.androidsdk.domain.util

import android.util.Base64

object BitmapUtils {

    /** The image bytes of a tab value: Base64 text, optionally behind a "data:…;base64," prefix. */
    fun stringToBytes(value: String): ByteArray? =
        try {
            Base64.decode(value.substringAfter("base64,"), Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            null
        }
}
