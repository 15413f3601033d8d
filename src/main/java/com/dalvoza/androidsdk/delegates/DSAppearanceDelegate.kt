package com.dalvoza.androidsdk.delegates

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.core.exceptions.DSMException
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.core.util.DSMDateUtils
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.dsmodels.DSAppearance
import com.dalvoza.androidsdk.dsmodels.DSTheme
import com.dalvoza.androidsdk.dsmodels.DSTheme.DARK
import com.dalvoza.androidsdk.dsmodels.DSTheme.LIGHT
import com.dalvoza.androidsdk.dsmodels.DSTheme.SYSTEM

/**
 * DSAppearanceDelegate to set and get the appearance
 * details for the DocuSign SDK.
 */
class DSAppearanceDelegate : DSBaseDelegate() {

    /**
     * Stores the date format used in the SDK flow;
     * [dateFormat] is saved only if it is a valid date format.
     */
    @Throws(DSMCoreException::class)
    fun setDateFormat(context: Context, dateFormat: String) {
        // Each anonymous object is enclosed by this method, so its class and method names label
        // the measurement; with no monitoring agent both calls are skipped.
        val performanceId = DSMCore.getInstance().getMonitoringAgent()?.preProcess(
            object {}.javaClass.enclosingClass?.simpleName,
            object {}.javaClass.enclosingMethod?.name
        )

        // An invalid format is dropped silently: the stored format stays as it was and nothing is
        // thrown.
        if (DSMDateUtils.isValidDateFormat(dateFormat)) {
            DSISharedPreferences(context).setSignDateFormat(dateFormat)
        }

        DSMCore.getInstance().getMonitoringAgent()?.postProcess(performanceId)
    }

    /**
     * Returns the date format currently stored for the SDK.
     */
    @Throws(DSMCoreException::class)
    fun getDateFormat(context: Context) = kotlin.run {
        val performanceId = DSMCore.getInstance().getMonitoringAgent()?.preProcess(
            object {}.javaClass.enclosingClass?.simpleName,
            object {}.javaClass.enclosingMethod?.name
        )
        DSMCore.getInstance().getMonitoringAgent()?.postProcess(performanceId)

        DSISharedPreferences(context).getSignDateFormat()
    }

    /**
     * Theme for the DocuSign SDK: [SYSTEM], [DARK] or [LIGHT].
     * Setting it applies the matching night mode through
     * [AppCompatDelegate.setDefaultNightMode]. Default is [LIGHT].
     */
    @get:Throws(DSMCoreException::class)
    @set:Throws(DSMCoreException::class)
    var theme: DSTheme = LIGHT
        get() {
            val performanceId = DSMCore.getInstance().getMonitoringAgent()?.preProcess(
                object {}.javaClass.enclosingClass?.simpleName,
                object {}.javaClass.enclosingMethod?.name
            )
            DSMCore.getInstance().getMonitoringAgent()?.postProcess(performanceId)

            // Returns the last value set here; a night mode changed directly through
            // AppCompatDelegate is not reflected.
            return field
        }
        set(value) {
            val performanceId = DSMCore.getInstance().getMonitoringAgent()?.preProcess(
                object {}.javaClass.enclosingClass?.simpleName,
                object {}.javaClass.enclosingMethod?.name
            )

            // The when is exhaustive, so a new DSTheme value won't compile until it is mapped to a
            // mode here.
            val mode = when (value) {
                DARK -> {
                    AppCompatDelegate.MODE_NIGHT_YES
                }
                LIGHT -> {
                    AppCompatDelegate.MODE_NIGHT_NO
                }
                SYSTEM -> {
                    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                }
            }

            // This sets the process-wide default, so it affects every AppCompat activity, not only
            // SDK screens; it runs before the field is stored.
            AppCompatDelegate.setDefaultNightMode(mode)
            field = value

            DSMCore.getInstance().getMonitoringAgent()?.postProcess(performanceId)
        }

    /**
     * Appearance details used in the SDK flow; setting them also updates [DSMDomain].
     */
    @set:Throws(DSMException::class)
    var appearance: DSAppearance? = null
        set(value) {
            // The field is updated before the domain, so if setAppearance throws it already holds
            // the new value; null is forwarded too.
            field = value
            DSMDomain.getInstance().setAppearance(value)
        }
}
