package com.dalvoza.androidsdk.util

/** Sync state of an envelope signed offline. */
enum class SyncStatus {
    DEFAULT, PENDING, SYNCING, FAILED;

    companion object {
        val values = values()
    }
}
