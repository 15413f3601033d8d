package com.dalvoza.androidsdk.domain.util

import android.content.Context

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.core.security.DSMSecureFile
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.core.util.Generated
import com.dalvoza.androidsdk.exceptions.DSEnvelopeException
import com.dalvoza.androidsdk.util.PdfUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

@Generated
object Utils {

    @Throws(DSEnvelopeException::class, DSMCoreException::class, IOException::class)
    internal fun copyFiles(uri: String): Pair<String, Long> {
        val dsmCore = DSMCore.getInstance()
        val context = dsmCore.context
        val rootDirectory = context.filesDir.absolutePath

        var sourceDocInput: FileInputStream? = null
        var targetDocOutput: FileOutputStream? = null
        try {
            val sourceDocFile = File(uri)
            if (!sourceDocFile.exists()) {
                throw DSEnvelopeException(
                    "19",
                    "Error in Document Uri"
                )
            }
            val fileSize = sourceDocFile.length()

            val targetCopyLocation =
                rootDirectory + FILE_PATH_NAMESPACE + UUID.randomUUID() + ".pdf"
            val targetDocFile = File(targetCopyLocation)
            targetDocFile.parentFile?.mkdirs()

            if (PdfUtils.isPDFValid(sourceDocFile)) {
                sourceDocFile.copyTo(File(targetCopyLocation))
            } else {
                val isEncryptionEnabled =
                    DSISharedPreferences(context).isFileEncryptionEnabled
                if (isEncryptionEnabled) {
                    sourceDocInput =
                        DSMSecureFile.Builder(context, sourceDocFile)
                            .build()
                            .getFileInputStream()
                    targetDocOutput =
                        DSMSecureFile.Builder(context, targetDocFile)
                            .build()
                            .getFileOutputStream()
                    sourceDocInput?.use { input ->
                        targetDocOutput?.use { output ->
                            input.copyTo(output)
                        }
                    }
                } else {
                    sourceDocFile.copyTo(File(targetCopyLocation))
                }
            }
            return Pair(targetCopyLocation, fileSize)
        } catch (e: Exception) {
            throw DSEnvelopeException(
                "19",
                "Unable to copy document file. " + e.message
            )
        } finally {
            sourceDocInput?.close()
            targetDocOutput?.close()
        }
    }

    const val FILE_PATH_NAMESPACE = "/docusign/"
    private var TAG = Utils::class.java.simpleName
}
