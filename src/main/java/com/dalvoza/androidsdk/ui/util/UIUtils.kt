package com.dalvoza.androidsdk.ui.util

import android.content.Context
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.File

object UIUtils {

    /** A new empty file in the app's cache directory. */
    fun createTempFile(context: Context, prefix: String, suffix: String): File =
        File.createTempFile(prefix, suffix, context.cacheDir)

    /** Authority of the SDK's file provider in the host app. */
    fun getFileProviderAuthority(context: Context): String = "${context.packageName}.dsm.fileprovider"

    fun <T> parseJsonResponse(json: String?, cls: Class<T>): T? = parseJsonResponse(DSMUtils.gson, json, cls)

    /** [json] parsed as [cls]; null when it is null or not valid JSON for it. */
    fun <T> parseJsonResponse(gson: Gson, json: String?, cls: Class<T>): T? =
        try {
            json?.let { gson.fromJson(it, cls) }
        } catch (e: JsonSyntaxException) {
            null
        }
}
