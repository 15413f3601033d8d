package com.dalvoza.androidsdk.core.telemetry

/**
 * What core reports telemetry to. Every member is inert by default, so core can report before
 * the SDK has set its delegate.
 */
interface DSMTelemetryDelegate {

    fun cacheRestApiEvent(traceToken: String, url: String?, method: String?, startTime: Long, endTime: Long, error: String?) {}

    fun cachePerformanceMetricsEvent(method: String, startTime: Long, endTime: Long) {}

    fun cacheTelemetryEvent(category: String, event: String, data: Map<String, Any?>) {}

    fun cacheButtonTapEvent(envelopeId: String?, recipientId: String?, screen: String, button: String) {}

    fun setEnvironment(environment: DSMTelemetryEnvironment) {}

    fun setSite(site: String?) {}

    fun enableTelemetry(enable: Boolean) {}

    fun isTelemetryEnabled(): Boolean = false
}
