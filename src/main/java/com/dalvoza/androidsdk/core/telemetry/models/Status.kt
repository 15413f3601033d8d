/*
 * Yes or no values sent in telemetry event data.
 */
package com.dalvoza.androidsdk.core.telemetry.models

enum class Status(val state: String) {
    YES("yes"),
    NO("no")
}
