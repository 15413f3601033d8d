/*
 * A list custom field with its items, value, required flag and shown flag.
 */
package com.dalvoza.androidsdk.dsmodels

class DSListCustomField(
    val fieldId: Long?,
    val name: String?,
    val value: String?,
    val listItems: ArrayList<String>?,
    val required: Boolean?,
    val show: Boolean?
)
