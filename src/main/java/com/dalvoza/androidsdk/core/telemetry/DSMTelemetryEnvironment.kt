package com.dalvoza.androidsdk.core.telemetry

/** Telemetry environments; the names match the SDK's DSEnvironment constants. */
enum class DSMTelemetryEnvironment {
    DEMO_ENVIRONMENT,
    STAGE_ENVIRONMENT,
    PRODUCTION_ENVIRONMENT
}
