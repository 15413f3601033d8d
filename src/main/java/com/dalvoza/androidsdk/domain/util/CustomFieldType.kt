package com.dalvoza.androidsdk.domain.util

/** Type of a custom field. */
enum class CustomFieldType {
    LIST, TEXT;

    companion object {
        val values = values()
    }
}
