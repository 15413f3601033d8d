/*
 * A user's id, name, email, account id and optional account list.
 */
package com.dalvoza.androidsdk.dsmodels

data class DSUser(
    val userId: String,
    val name: String,
    val email: String,
    val accountId: String,
    val accounts: List<DSAccount>?
)
