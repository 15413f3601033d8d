/*
 * Describes a connection; Network() means unavailable, with empty type and zero bandwidth.
 */
package com.dalvoza.androidsdk.core.models

data class Network(
    val type: String = "",
    val subType: String = "",
    val available: Boolean = false,
    val isFast: Boolean = false,
    val linkUpstreamBandwidthKbps: Int = 0,
    val linkDownstreamBandwidthKbps: Int = 0
)
