package com.dalvoza.androidsdk.domain.models

/** Whether a template is cached, and why not. */
class TemplateCacheStatus {
    var isCached: Boolean = false
    var errorDetails: String = ""

    fun setCacheStatus(isCached: Boolean, errorDetails: String?) {
        this.isCached = isCached
        this.errorDetails = errorDetails ?: ""
    }
}
