package com.dalvoza.androidsdk.core.security

import android.content.Context

object DSMSecureStoreFactory {

    /**
     * Factory method to initialize a `DSMSecureStore` instance
     *
     * @param context Application context
     *
     * @return `DSMSecureStore` instance
     */
    fun initialize(context: Context): DSMSecureStore {
        // Always the Marshmallow-and-above store; there is no branch on the device API level.
        return SecureStoreMarshmallowAndAbove.getInstance(context)
    }
}
