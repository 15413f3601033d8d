/*
 * Reads and writes the SDK's flags and strings in one private preferences file. Each getter reads
 * the file on every access, so a value written by any instance is seen at once. Writes use apply,
 * which updates memory at once and saves to disk in the background. An unset flag returns its
 * default, which is true for screen capture, telemetry, file encryption and the decline-to-sign
 * option, and false for all others.
 */
package com.dalvoza.androidsdk.core.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's settings, kept in its own shared preferences file.
 */
class DSISharedPreferences(context: Context) {

    companion object {
        private const val PREFS_NAME = "dsi_shared_preferences"
        private const val KEY_AUTH_NEEDED = "isAuthNeeded"
        private const val KEY_ALLOW_SCREEN_CAPTURE = "allowScreenCapture"
        private const val KEY_TELEMETRY_ENABLED = "telemetryEnabled"
        private const val KEY_SIGN_DATE_FORMAT = "signDateFormat"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Shared reader that supplies each flag's default when the key is absent.
     */
    private fun flag(key: String, default: Boolean = false) = prefs.getBoolean(key, default)

    var isAuthNeeded: Boolean
        get() = flag(KEY_AUTH_NEEDED)
        set(value) = prefs.edit().putBoolean(KEY_AUTH_NEEDED, value).apply()

    var allowScreenCapture: Boolean
        get() = flag(KEY_ALLOW_SCREEN_CAPTURE, true)
        set(value) = prefs.edit().putBoolean(KEY_ALLOW_SCREEN_CAPTURE, value).apply()

    var isTelemetryEnabled: Boolean
        get() = flag(KEY_TELEMETRY_ENABLED, true)
        set(value) = prefs.edit().putBoolean(KEY_TELEMETRY_ENABLED, value).apply()

    /**
     * These keys are inline strings rather than constants, so any writer must use exactly the same
     * spelling.
     */
    val enablePerformanceMonitoring: Boolean get() = flag("enablePerformanceMonitoring")
    val isFileEncryptionEnabled: Boolean get() = flag("isFileEncryptionEnabled", true)
    val includeConsumerDisclosureWhileLogin: Boolean get() = flag("includeConsumerDisclosureWhileLogin")
    val includeAccountSettingsWhileLogin: Boolean get() = flag("includeAccountSettingsWhileLogin")
    val disableNativeComponentsInOnlineSigning: Boolean get() = flag("disableNativeComponentsInOnlineSigning")
    val disableSigningCompleteScreen: Boolean get() = flag("disableSigningCompleteScreen")
    val enableBrandingInCaptiveSigning: Boolean get() = flag("enableBrandingInCaptiveSigning")
    val isThirdPartyUrlsDisabled: Boolean get() = flag("isThirdPartyUrlsDisabled")
    val isDeclineToSignOnlineSigningOptionVisible: Boolean get() = flag("isDeclineToSignOnlineSigningOptionVisible", true)
    /**
     * Null when no language has been stored.
     */
    val languageCode: String? get() = prefs.getString("languageCode", null)

    fun isAnchorStringsDuringSyncEnabled(): Boolean = flag("isAnchorStringsDuringSyncEnabled")

    /**
     * The format is stored as given; nothing here checks that it is a valid pattern.
     */
    fun setSignDateFormat(format: String) {
        prefs.edit().putString(KEY_SIGN_DATE_FORMAT, format).apply()
    }

    fun getSignDateFormat(): String? = prefs.getString(KEY_SIGN_DATE_FORMAT, null)
}
