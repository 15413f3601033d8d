package com.dalvoza.androidsdk.core.security

import android.content.SharedPreferences
import android.text.TextUtils

import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.core.util.DSMUtils

/**
 * Secure store for storing `ByteArray` data with encryption and decryption
 */
interface DSMSecureStore {

    /**
     * With this default null, clearData, clearData(key) and doesDataExist do nothing, log or
     * return false.
     */
    fun getSharedPreferences(): SharedPreferences? {
        return null
    }

    /**
     * Get `ByteArray` data for a given key provided
     *
     * @param key Key that(secure) data should be fetched from
     *
     * @return `ByteArray` value that is stored or null
     */
    fun getData(key: String): ByteArray?

    /**
     * Store `ByteArray` data for a given key provided
     *
     * @param key key that is used to store (encrypted) data
     * @param data data that needs to be stored
     *
     * @return True if data is stored, else false
     */
    fun setData(key: String, data: ByteArray): Boolean

    /**
     * Method to clear data
     */
    fun clearData() {
        getSharedPreferences()?.all?.forEach {
            // Every key except AppInstanceID is removed, with one apply() per key.
            if (it.key != DSMUtils.APP_INSTANCE_ID_KEY) {
                clearData(it.key)
            }
        }
    }

    /**
     * Method to clear data for a given key provided
     *
     * @param key key that is used to clear data
     */
    fun clearData(key: String) {
        if (TextUtils.isEmpty(key)) {
            DSMLog.e(TAG, "Key is empty")
            return
        }
        // apply() writes asynchronously. The error is logged only when there are no preferences.
        getSharedPreferences()?.edit()?.remove(key)?.apply()
            ?: DSMLog.e("Unable to clear data based on the key")
    }

    /**
     * Method to see if data exists for a given key provided
     *
     * @param key Key that data should be fetched from
     */
    fun doesDataExist(key: String): Boolean {
        return this.getSharedPreferences()?.contains(key) ?: false
    }

    companion object {
        private var TAG = "DSMSecureStore"
    }
}
