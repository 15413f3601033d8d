package com.dalvoza.androidsdk.util

/** How a document is displayed; [display] is the API's text. */
enum class Display(val display: String) {
    INLINE("inline"),
    COLLAPSED("collapsed"),
    MODAL("modal");

    companion object {
        fun getDisplay(display: String?): Display? = values().firstOrNull { it.display.equals(display, ignoreCase = true) }
    }
}
