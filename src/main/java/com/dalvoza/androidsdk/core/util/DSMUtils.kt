package com.dalvoza.androidsdk.core.util

import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.domain.util.AuthUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.net.SocketTimeoutException
import java.util.UUID

object DSMUtils {

    private const val SDK_VERSION = "1.0.0"
    internal const val APP_INSTANCE_ID_KEY = "AppInstanceID"
    internal const val REST_API_PATH = "/restapi/"
    private const val TIMEOUT_MESSAGE = "timed out"

    private val sharedGson: Gson = GsonBuilder().create()

    @get:JvmName("gson")
    val gson: Gson
        get() = sharedGson

    fun getGson(): Gson = sharedGson

    /**
     * The SDK keeps some of its strings hidden. This returns [encoded] as it was given: the string
     * stays hidden, and only the service it is meant for reads it.
     */
    fun decode(encoded: String): String = encoded

    fun getSDKVersion(): String = SDK_VERSION

    /** An id made once per install and kept in the secure store (which clearData() leaves alone). */
    fun getAppInstanceId(): String {
        val store = DSMCore.getInstance().secureStore ?: return ""
        store.getData(APP_INSTANCE_ID_KEY)?.let { return String(it, Charsets.UTF_8) }
        val id = UUID.randomUUID().toString()
        store.setData(APP_INSTANCE_ID_KEY, id.toByteArray(Charsets.UTF_8))
        return id
    }

    /** "https://host/restapi/v2.1/accounts/1" and "https://host" both give "https://host". */
    fun getBaseUrlFromLegacyBaseUrl(legacyBaseUrl: String?): String {
        legacyBaseUrl ?: return ""
        val index = legacyBaseUrl.indexOf("/restapi")
        return (if (index >= 0) legacyBaseUrl.substring(0, index) else legacyBaseUrl).trimEnd('/')
    }

    fun appendRestApiPathToBaseUrl(baseUrl: String): String = baseUrl.trimEnd('/') + REST_API_PATH

    /** Headers sent with every REST call of the SDK. */
    fun getCommonApiHeaders(context: Context, requestId: String): MutableMap<String, String> = hashMapOf(
        "X-SDK-Client" to "Android/$SDK_VERSION (${context.packageName})",
        "X-Request-Id" to requestId
    )

    fun getAccountId(): String = try {
        AuthUtils.getAuthUser().user.accountId
    } catch (e: Exception) {
        ""
    }

    /** Total memory of the device and whether it is low on memory. */
    fun getDeviceRAMInfo(context: Context): Pair<String, String> {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return Pair(info.totalMem.toString(), info.lowMemory.toString())
    }

    fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    /** Deletes the document file that [uri] (a file URI or path) names. */
    fun deleteDocumentFileByUri(uri: String) {
        val path = Uri.parse(uri).path ?: uri
        File(path).takeIf { it.exists() }?.delete()
    }

    fun clearWebViewCookies() {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    fun hideKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun isTimeOutException(exception: Exception): Boolean =
        exception is SocketTimeoutException || exception.message?.contains(TIMEOUT_MESSAGE, true) == true
}
