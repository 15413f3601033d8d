/*
 * Account entry; its snake_case names are kept, and the warning about them is suppressed.
 */
package com.dalvoza.androidsdk.domain.rest.model

@Suppress("PropertyName")
class Account(val account_id: String, val is_default: Boolean, val account_name: String?, val base_uri: String?)
