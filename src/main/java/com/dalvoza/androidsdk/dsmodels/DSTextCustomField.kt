/*
 * A text custom field with its value, required flag and shown flag, all nullable.
 */
package com.dalvoza.androidsdk.dsmodels

class DSTextCustomField(
    val fieldId: Long?,
    val name: String?,
    val value: String?,
    val required: Boolean?,
    val show: Boolean?
)
