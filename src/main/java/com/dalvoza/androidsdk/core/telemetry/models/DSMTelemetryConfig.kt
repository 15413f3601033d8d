/*
 * Telemetry instrumentation key plus an environment that can be changed at runtime.
 */
package com.dalvoza.androidsdk.core.telemetry.models

import com.dalvoza.androidsdk.core.telemetry.DSMTelemetryEnvironment

class DSMTelemetryConfig(val instrumentationKey: String, var environment: DSMTelemetryEnvironment)
