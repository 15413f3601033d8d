package com.dalvoza.androidsdk.ui

import android.content.Context

/** UI singleton of the SDK: the application context its screens use. */
object DSMUI {

    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
