/*
 * Sends log lines to the Android log. A single mode controls whether debug, info and verbose lines
 * are written.
 */
package com.dalvoza.androidsdk.core.util

import android.util.Log

/**
 * The SDK's log: debug, info and verbose lines are written only in DEBUG mode; warnings and
 * errors always.
 */
object DSMLog {

    private const val TAG = "DSM"

    /**
     * Starts in DEBUG, so every level is written until setMode(PRODUCTION) is called.
     */
    private var mode = DSMMode.DEBUG

    fun setMode(mode: DSMMode) {
        this.mode = mode
    }

    private fun debug() = mode == DSMMode.DEBUG

    fun d(tag: String, message: String) {
        if (debug()) Log.d(tag, message)
    }

    /**
     * A null throwable writes a null message with no stack trace.
     */
    fun d(tag: String, throwable: Throwable?) {
        if (debug()) Log.d(tag, throwable?.message, throwable)
    }

    fun i(tag: String, message: String) {
        if (debug()) Log.i(tag, message)
    }

    fun v(tag: String, message: String) {
        if (debug()) Log.v(tag, message)
    }

    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    /**
     * Has no tag parameter, so it logs under the shared tag "DSM".
     */
    fun e(message: String) {
        Log.e(TAG, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun e(tag: String, throwable: Throwable?) {
        Log.e(tag, throwable?.message, throwable)
    }

    fun e(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
}
