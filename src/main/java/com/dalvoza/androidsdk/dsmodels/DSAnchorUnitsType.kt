package com.dalvoza.androidsdk.dsmodels

/** Units of anchor offsets; the names are the API's text. */
@Suppress("EnumEntryName")
enum class DSAnchorUnitsType { pixels, inches, mms, cms }
