package com.dalvoza.androidsdk.domain.util

/** Sections of the recipient list of an envelope. */
enum class RecipientSection { COMPLETED, CURRENT, WAITING }
