package com.dalvoza.androidsdk.util

/** Mode the SDK runs in; DEBUG logs more. */
enum class DSMode {
    DEBUG,
    PRODUCTION
}
