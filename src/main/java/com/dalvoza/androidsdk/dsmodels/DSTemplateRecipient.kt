package com.dalvoza.androidsdk.dsmodels

/** A recipient of a template. */
class DSTemplateRecipient(recipientId: String, type: DSRecipientType) : DSRecipient(recipientId, type)
