/*
 * Maps each tab type to its API name. Every entry keeps the default supported value of true, so
 * isSupported returns true for each.
 */
package com.dalvoza.androidsdk.dsmodels

/** Tab types; [getTabTypeName] is the API's name of the type. */
enum class DSTabType(private val tabTypeName: String, private val supported: Boolean = true) {
    /**
     * getTabTypeName returns this string, not the enum name; for example, SIGNATURE gives
     * signHere.
     */
    SIGNATURE("signHere"),
    INITIALS("initialHere"),
    TEXT("text"),
    FULL_NAME("fullName"),
    TITLE("title"),
    DATE_SIGNED("dateSigned"),
    CHECKBOX("checkbox"),
    LIST("list"),
    FIRST_NAME("firstName"),
    LAST_NAME("lastName"),
    EMAIL_ADDRESS("emailAddress"),
    COMPANY("company"),
    RADIO("radio"),
    RADIO_GROUP("radioGroup"),
    EMAIL("email"),
    APPROVE("approve"),
    DECLINE("decline"),
    FORMULA_TAB("formula"),
    ENVELOPE_ID("envelopeId"),
    NOTE("note"),
    NUMBER("number"),
    SIGNER_ATTACHMENT("signerAttachment"),
    SSN("ssn"),
    ZIP("zip"),
    TAB_GROUP("tabGroup");

    fun getTabTypeName(): String = tabTypeName

    fun isSupported(): Boolean = supported

    companion object {
        /**
         * Cached once, because each values() call returns a new array.
         */
        val values = values()
    }
}
