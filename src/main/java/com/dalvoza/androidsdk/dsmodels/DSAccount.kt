/*
 * The id and name of one account, flagged when it is the default.
 */
package com.dalvoza.androidsdk.dsmodels

data class DSAccount(val name: String?, val accountId: String, val isDefault: Boolean)
