package com.dalvoza.androidsdk.util

/** In-person signing types; [type] is the API's text. */
enum class IpsType(val type: String) {
    IN_PERSON("inPerson"),
    NOTARY("notary");

    companion object {
        val values = values()

        fun getIpsType(type: String?): IpsType? = values.firstOrNull { it.type.equals(type, ignoreCase = true) }
    }
}
