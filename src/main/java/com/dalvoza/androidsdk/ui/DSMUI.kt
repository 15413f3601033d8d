package com.dalvoza.androidsdk.ui

import android.content.Context

/** UI singleton of the SDK, started by DocuSign; its screens keep nothing in it. */
object DSMUI {

    fun init(context: Context) {
    }
}
