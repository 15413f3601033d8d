package com.dalvoza.androidsdk.dsmodels

/** Stamp types of a signature tab; [description] is the API's text. */
enum class DSStampType(val description: String) {
    SIGNATURE("signature"),
    STAMP("stamp");

    companion object {
        val values = values()
    }
}
