/*
 * The list and text custom fields together; either list may be null.
 */
package com.dalvoza.androidsdk.dsmodels

class DSCustomFields(
    var listCustomFields: List<DSListCustomField>?,
    var textCustomFields: List<DSTextCustomField>?
)
