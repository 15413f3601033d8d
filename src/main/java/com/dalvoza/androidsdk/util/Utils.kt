package com.dalvoza.androidsdk.util

import android.net.Uri

object Utils {

    /** The site of a base URI, for telemetry: its host, e.g. "na2.example.net". */
    fun getSite(host: String): String? = Uri.parse(host).host
}
