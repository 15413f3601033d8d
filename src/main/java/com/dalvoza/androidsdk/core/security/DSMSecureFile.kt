package com.dalvoza.androidsdk.core.security

import android.content.Context

import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKeys

import com.dalvoza.androidsdk.core.exceptions.DSMSecurityException

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Handle to an encrypted file; instances come only from Builder.build().
 */
class DSMSecureFile private constructor(
    private val context: Context,
    private val file: File,
    private val encryptedFile: EncryptedFile?
) {

    companion object {
        private var TAG = "DSMSecureFile"
    }

    /**
     * Builder class to create `DSMSecureFile`
     *
     * @property context Android context
     * @property file File that needs to be stored as a secured file
     */
    class Builder(var context: Context, var file: File) {
        private var encryptedFile: EncryptedFile? = null

        private val keyGenParameterSpec = MasterKeys.AES256_GCM_SPEC

        /**
         * Builder method that returns a `DSMSecureFile`
         */
        @Throws(DSMSecurityException::class)
        fun build(): DSMSecureFile {
            try {
                // Reuses the AES-256-GCM master key stored under the spec's alias in the Android
                // Keystore, or creates it on first use.
                val mainKeyAlias = MasterKeys.getOrCreate(keyGenParameterSpec)
                encryptedFile = EncryptedFile.Builder(
                    file,
                    context,
                    mainKeyAlias,
                    EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
                ).build()
            } catch (e: Exception) {
                // Any keystore or setup failure surfaces as code 800 with the cause's message.
                throw DSMSecurityException("800", e.message)
            }
            return DSMSecureFile(context, file, encryptedFile)
        }
    }

    /**
     * Return file object that needs to be stored
     *
     * @return file stored as a secured file
     */
    @Throws(DSMSecurityException::class)
    fun getFile(): File {
        encryptedFile ?: run {
            throw DSMSecurityException("801", "Encrypted file does not exists")
        }
        // The returned file holds ciphertext; its content must be read and written through the
        // stream methods.
        if (file.exists()) {
            return file
        } else {
            throw DSMSecurityException("802", "File does not exist")
        }
    }

    /**
     * Return file input stream to read the file
     *
     * @return file input stream of file
     */
    @Throws(DSMSecurityException::class)
    fun getFileInputStream(): FileInputStream? {
        encryptedFile ?: run {
            throw DSMSecurityException("801", "Encrypted file does not exists")
        }
        return encryptedFile?.openFileInput()
    }

    /**
     * Return file output stream to write the file
     *
     * @return file output stream of file
     */
    @Throws(DSMSecurityException::class)
    fun getFileOutputStream(): FileOutputStream? {
        encryptedFile ?: run {
            throw DSMSecurityException("801", "Encrypted file does not exists")
        }
        // EncryptedFile refuses to open output onto an existing file, so writes must target a new
        // file.
        return encryptedFile?.openFileOutput()
    }
}
