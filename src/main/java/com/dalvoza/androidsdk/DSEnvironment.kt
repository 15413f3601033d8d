package com.dalvoza.androidsdk

import java.net.URI

/**
 * Environments of the e-sign service: the account (OAuth) server of each, and the default REST
 * environment. The JVM system property `dsm.server` (e.g. "http://127.0.0.1:8080") replaces the
 * scheme, host and port of every URL, so that runs and tests call a server of their choice.
 */
enum class DSEnvironment(private val accountServerBaseUrl: String) {
    DEMO_ENVIRONMENT("https://account-d.esign.example"),
    STAGE_ENVIRONMENT("https://account-s.esign.example"),
    PRODUCTION_ENVIRONMENT("https://account.esign.example");

    fun getAccountServerBaseUrl(): String = withServer(accountServerBaseUrl)

    companion object {
        private const val DEFAULT_REST_ENVIRONMENT = "https://demo.esign.example/restapi"
        private const val SERVER_PROPERTY = "dsm.server"

        @JvmStatic
        fun getDefaultRestEnvironment(): String = withServer(DEFAULT_REST_ENVIRONMENT)

        /** [url] with the scheme, host and port of `dsm.server`, when that is set. */
        private fun withServer(url: String): String {
            val server = System.getProperty(SERVER_PROPERTY)?.takeIf { it.isNotBlank() } ?: return url
            val path = URI(url).rawPath ?: ""
            return server.trimEnd('/') + path
        }
    }
}
