/*
 * A template id with its optional name, as a data class for equality.
 */
package com.dalvoza.androidsdk.dsmodels

data class DSTemplate(val templateId: String, val name: String?)
