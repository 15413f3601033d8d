/*
 * Stores byte values encrypted under one AES key that lives in the Android Keystore, one
 * process-wide instance per app. setData encrypts with a fresh cipher, puts the IV in front of the
 * ciphertext, and writes the result Base64-encoded to a private preferences file under the
 * caller's key. getData reverses this: it decodes, splits off the IV, decrypts and verifies. Both
 * read and write fetch the key through getKey, which creates the key on first use. Any failure is
 * logged and turned into null or false, so callers never see an exception.
 */
package com.dalvoza.androidsdk.core.security

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.dalvoza.androidsdk.core.exceptions.DSMSecurityException
import com.dalvoza.androidsdk.core.util.DSMLog
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Secure store for API 23 and above: each value is encrypted with AES/GCM under a key kept in the
 * Android Keystore and saved, with its IV, in the store's own shared preferences.
 */
class SecureStoreMarshmallowAndAbove private constructor(context: Context) : DSMSecureStore {

    companion object {
        private const val TAG = "SecureStoreMarshmallowAndAbove"
        private const val PREFS_NAME = "dsm_secure_store"
        private const val KEYSTORE = "AndroidKeyStore"
        private const val KEY_ALIAS = "dsm_secure_store_key"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        /**
         * The GCM IV is 12 bytes; getData reads exactly that many bytes as the IV.
         */
        private const val IV_SIZE = 12
        /**
         * The 128-bit authentication tag adds 16 bytes to each ciphertext.
         */
        private const val TAG_BITS = 128

        @Volatile
        private var instance: SecureStoreMarshmallowAndAbove? = null

        /**
         * Double-checked locking: the context given on the first call fixes the instance, and
         * later contexts are ignored.
         */
        fun getInstance(context: Context): SecureStoreMarshmallowAndAbove =
            instance ?: synchronized(this) {
                instance ?: SecureStoreMarshmallowAndAbove(context.applicationContext ?: context).also { instance = it }
            }
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun getSharedPreferences(): SharedPreferences? = prefs

    override fun getData(key: String): ByteArray? {
        // An absent key returns null without logging; only a failed decryption is logged.
        val stored = prefs.getString(key, null) ?: return null
        return try {
            val bytes = Base64.decode(stored, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // The IV is taken from bytes 0 to 11 of the stored value.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
            // Everything after the IV is ciphertext plus tag; a tampered value or a different key
            // fails the tag check, throws, and ends as null.
            cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE)
        } catch (e: Exception) {
            DSMLog.e(TAG, "Unable to read data", e)
            null
        }
    }

    /**
     * Each write encrypts under a new IV that the Keystore cipher generates, so the same data
     * stored twice gives different strings.
     */
    override fun setData(key: String, data: ByteArray): Boolean =
        try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, getKey())
            // The stored layout is IV followed by ciphertext and tag; for 5 data bytes that is 12
            // + 5 + 16 = 33 bytes, which Base64 turns into 44 characters.
            val encrypted = cipher.iv + cipher.doFinal(data)
            // commit writes synchronously and returns whether the write succeeded, and that result
            // becomes the return value.
            prefs.edit().putString(key, Base64.encodeToString(encrypted, Base64.NO_WRAP)).commit()
        } catch (e: Exception) {
            DSMLog.e(TAG, "Unable to save data", e)
            false
        }

    /**
     * Synchronized so that the lookup and the key generation on first use cannot interleave
     * between threads and create the key twice.
     */
    @Synchronized
    @Throws(DSMSecurityException::class)
    private fun getKey(): SecretKey {
        try {
            // The Android Keystore must be loaded, with a null parameter, before entries can be
            // read.
            val keyStore = KeyStore.getInstance(KEYSTORE).apply { load(null) }
            (keyStore.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
            // The key's block mode and padding must match TRANSFORMATION, or cipher.init fails for
            // this key.
            generator.init(
                KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build()
            )
            return generator.generateKey()
        } catch (e: Exception) {
            // Every keystore or generator error becomes code "803"; getData and setData catch it
            // like any other exception.
            throw DSMSecurityException("803", e.message)
        }
    }
}
