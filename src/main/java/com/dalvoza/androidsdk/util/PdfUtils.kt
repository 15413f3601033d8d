package com.dalvoza.androidsdk.util

import java.io.File

object PdfUtils {

    private val PDF_MAGIC = "%PDF-".toByteArray(Charsets.US_ASCII)

    /** True when [file] exists and starts like a PDF (a plain, not encrypted, PDF file). */
    fun isPDFValid(file: File): Boolean {
        if (!file.isFile) return false
        val head = ByteArray(PDF_MAGIC.size)
        val read = file.inputStream().use { it.read(head) }
        return read == head.size && head.contentEquals(PDF_MAGIC)
    }
}
