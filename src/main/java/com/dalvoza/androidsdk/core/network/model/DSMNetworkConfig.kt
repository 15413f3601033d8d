package com.dalvoza.androidsdk.core.network.model

/**
 * Base URLs of the account (OAuth) server and of the REST API.
 */
class DSMNetworkConfig(accountServerBaseUrl: String, restBaseUrl: String) {

    @set:JvmName("accountServerBaseUrl")
    var accountServerBaseUrl: String = accountServerBaseUrl

    @set:JvmName("restBaseUrl")
    var restBaseUrl: String = restBaseUrl

    fun setAccountServerBaseUrl(url: String) {
        accountServerBaseUrl = url
    }

    fun setRestBaseUrl(url: String) {
        restBaseUrl = url
    }
}
