package com.dalvoza.androidsdk.util

/** Download state of a cached envelope or template. */
enum class DownloadStatus {
    DEFAULT, ADDED_TO_QUEUE, DOWNLOADING, DOWNLOADED, FAILED, ERROR;

    companion object {
        val values = values()
    }
}
