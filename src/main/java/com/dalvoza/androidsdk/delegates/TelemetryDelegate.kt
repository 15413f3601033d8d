/*
 * Gathers telemetry events as maps and stamps each with site, environment, SDK version and time.
 * It sends them in batches to TelemetryService with the instrumentation key. Events wait in a list
 * under its own lock; the twentieth hands a copy of the whole list to an io-thread send and clears
 * it. Until init runs, telemetry counts as on and events pile up, but batches are dropped because
 * there is no key.
 */
package com.dalvoza.androidsdk.delegates

import android.content.Context
import com.dalvoza.androidsdk.core.telemetry.DSMTelemetryDelegate
import com.dalvoza.androidsdk.core.telemetry.DSMTelemetryEnvironment
import com.dalvoza.androidsdk.core.telemetry.rest.service.TelemetryService
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.core.util.DSMUtils
import io.reactivex.schedulers.Schedulers

/**
 * Collects the SDK's telemetry events and, while telemetry is on, sends them in batches, keyed by
 * the instrumentation key, to the telemetry service.
 */
class TelemetryDelegate : DSBaseDelegate(), DSMTelemetryDelegate {

    companion object {
        private const val TAG = "TelemetryDelegate"
        /**
         * A send starts when the list reaches this count, so each batch holds exactly 20 events.
         */
        private const val BATCH_SIZE = 20
    }

    private var preferences: DSISharedPreferences? = null
    private var instrumentationKey: String? = null
    private var environment: DSMTelemetryEnvironment? = null
    private val events = mutableListOf<Map<String, Any?>>()

    /**
     * Renames the generated setter for Java so it doesn't clash with the setSite override.
     */
    @set:JvmName("site")
    var site: String? = null

    fun init(context: Context, instrumentationKey: String, environment: DSMTelemetryEnvironment) {
        preferences = DSISharedPreferences(context)
        this.instrumentationKey = instrumentationKey
        this.environment = environment
    }

    override fun setSite(site: String?) {
        this.site = site
    }

    override fun setEnvironment(environment: DSMTelemetryEnvironment) {
        this.environment = environment
    }

    override fun enableTelemetry(enable: Boolean) {
        preferences?.isTelemetryEnabled = enable
        // Turning telemetry off drops the events not yet sent.
        if (!enable) synchronized(events) { events.clear() }
    }

    override fun isTelemetryEnabled(): Boolean = preferences?.isTelemetryEnabled ?: true

    override fun cacheTelemetryEvent(category: String, event: String, data: Map<String, Any?>) {
        // On the right of +, data's keys win, so a data entry named "event" replaces the event
        // name.
        cache(mapOf("category" to category, "event" to event) + data)
    }

    override fun cacheRestApiEvent(traceToken: String, url: String?, method: String?, startTime: Long, endTime: Long, error: String?) {
        // Duration is the difference as a string, e.g. start 1200 and end 1500 give "300".
        cache(mapOf("category" to "rest_api", "event" to "call", "trace_token" to traceToken, "url" to url,
            "method" to method, "duration" to (endTime - startTime).toString(), "error" to error))
    }

    override fun cachePerformanceMetricsEvent(method: String, startTime: Long, endTime: Long) {
        cache(mapOf("category" to "performance", "event" to "method", "method" to method, "duration" to (endTime - startTime).toString()))
    }

    override fun cacheButtonTapEvent(envelopeId: String?, recipientId: String?, screen: String, button: String) {
        cache(mapOf("category" to "button_tap", "event" to button, "envelopeID" to envelopeId,
            "recipientID" to recipientId, "screen" to screen))
    }

    private fun cache(event: Map<String, Any?>) {
        if (!isTelemetryEnabled()) return
        val batch = synchronized(events) {
            // The common fields are added last and override event keys with the same names.
            events.add(event + mapOf("site" to site, "environment" to environment?.name,
                "sdk_version" to DSMUtils.getSDKVersion(), "time" to System.currentTimeMillis().toString()))
            // Returns from cache, releasing the lock, until the list holds BATCH_SIZE events.
            if (events.size < BATCH_SIZE) return
            events.toList().also { events.clear() }
        }
        // Without a key the batch, already cleared, is lost; send failures are only logged.
        val key = instrumentationKey ?: return
        TelemetryService().sendEvents(key, batch).subscribeOn(Schedulers.io())
            .subscribe({}, { DSMLog.d(TAG, it) })
    }
}
