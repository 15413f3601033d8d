package com.dalvoza.androidsdk.dsmodels

/** Languages of the signing page. */
enum class DSLanguage(val languageCode: String) {
    ENGLISH("en"),
    FRENCH("fr"),
    SPANISH("es"),
    GERMAN("de"),
    CHINESE_SIMPLIFIED("zh_CN"),
    CHINESE_TRADITIONAL("zh_TW")
}
