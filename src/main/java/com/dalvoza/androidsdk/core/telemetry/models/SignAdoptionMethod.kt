/*
 * Telemetry value for how a signature was adopted, as a string.
 */
package com.dalvoza.androidsdk.core.telemetry.models

enum class SignAdoptionMethod(val method: String) {
    DRAW("draw")
}
