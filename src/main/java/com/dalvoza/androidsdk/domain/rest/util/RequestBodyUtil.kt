package com.dalvoza.androidsdk.domain.rest.util

import java.io.InputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio

object RequestBodyUtil {

    /** A request body that streams [inputStream] once, without reading it all into memory. */
    fun create(mediaType: MediaType?, inputStream: InputStream): RequestBody = object : RequestBody() {
        override fun contentType(): MediaType? = mediaType

        override fun writeTo(sink: BufferedSink) {
            Okio.source(inputStream).use { sink.writeAll(it) }
        }
    }
}
