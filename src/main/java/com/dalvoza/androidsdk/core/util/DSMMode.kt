package com.dalvoza.androidsdk.core.util

/** Log mode of the SDK; the names match DSMode's. */
enum class DSMMode {
    DEBUG,
    PRODUCTION
}
