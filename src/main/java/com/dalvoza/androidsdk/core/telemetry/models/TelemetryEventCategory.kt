/*
 * Each constant pairs a telemetry category with an event name sent together.
 */
package com.dalvoza.androidsdk.core.telemetry.models

enum class TelemetryEventCategory(val category: String, val event: String) {
    AUTHENTICATION("authentication", "login"),
    /**
     * "finish_signing_ceremony" also appears under online_signing, so only the category and event
     * pair, not the event name alone, identifies an event.
     */
    FINISH_SIGNING_CEREMONY("offline_signing", "finish_signing_ceremony"),
    ONLINE_SIGNING_RENDER_TIME("online_signing", "render_time"),
    ONLINE_SIGNING_ERROR("online_signing", "error"),
    ONLINE_SIGNING_START_SIGNING("online_signing", "start_signing"),
    ONLINE_SIGNING_FINISH_SIGNING("online_signing", "finish_signing"),
    ONLINE_SIGNING_INITIALS("online_signing", "adopt_initials"),
    ONLINE_SIGNING_SIGNATURE("online_signing", "adopt_signature"),
    ONLINE_SIGNING_CANCEL_SIGNING("online_signing", "cancel_signing"),
    ONLINE_SIGNING_FINISH_SIGNING_CEREMONY("online_signing", "finish_signing_ceremony")
}
