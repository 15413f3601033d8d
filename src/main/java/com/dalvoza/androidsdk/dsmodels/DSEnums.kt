package com.dalvoza.androidsdk.dsmodels

import java.io.Serializable

/** Recipient types of an envelope or template. */
enum class DSRecipientType : Serializable {
    SIGNER, IN_PERSON_SIGNER, CARBON_COPY, CERTIFIED_DELIVERY, AGENT, EDITOR, INTERMEDIARY, SEAL;

    companion object {
        val values = values()
    }
}

enum class DSSignatureType { SIGNATURE, INITIALS }

enum class DSTheme { DARK, LIGHT, SYSTEM }

/** Where an added PDF goes among the documents of an envelope. */
enum class DSDocumentInsertAtPosition : Serializable {
    BEGINNING, END;

    override fun toString() = name.lowercase()
}

/** How a recipient default picks its recipient. */
enum class DSEnvelopeDefaultsUniqueRecipientSelectorType { ROLE_NAME, RECIPIENT_ID }

/** Stamp types of a signature tab; [description] is the API's text. */
enum class DSStampType(val description: String) {
    SIGNATURE("signature"),
    STAMP("stamp");

    companion object {
        val values = values()
    }
}

/** Units of anchor offsets; the names are the API's text. */
@Suppress("EnumEntryName")
enum class DSAnchorUnitsType { pixels, inches, mms, cms }

/** Languages of the signing page. */
enum class DSLanguage(val languageCode: String) {
    ENGLISH("en"),
    FRENCH("fr"),
    SPANISH("es"),
    GERMAN("de"),
    CHINESE_SIMPLIFIED("zh_CN"),
    CHINESE_TRADITIONAL("zh_TW")
}

/** Tab types; [getTabTypeName] is the API's name of the type. */
enum class DSTabType(private val tabTypeName: String, private val supported: Boolean = true) {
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
        val values = values()
    }
}
