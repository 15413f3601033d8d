/*
 * Telemetry values naming the kind of signer in an event.
 */
package com.dalvoza.androidsdk.core.telemetry.models

enum class SignerType(val type: String) {
    NONE("none"),
    IN_PERSON_SIGNER("in_person_signer"),
    REMOTE_SIGNER("remote_signer"),
    CARBON_COPY("carbon_copy")
}
