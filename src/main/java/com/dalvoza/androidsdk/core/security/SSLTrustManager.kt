/*
 * Wraps the platform's default X509 trust manager and forwards certificate checks to it. The
 * constructor looks up the delegate once, and every check then goes to that delegate. If the
 * lookup fails, the error is logged and the delegate stays null. Each method then handles that
 * null in its own way.
 */
package com.dalvoza.androidsdk.core.security

import com.dalvoza.androidsdk.core.util.DSMLog

import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate

import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Implementation of `X509TrustManager` that delegates to the platform's
 * default `X509TrustManager`.
 */
class SSLTrustManager : X509TrustManager {

    private var x509TrustManager: X509TrustManager? = null

    /**
     * Initialize `X509TrustManager`
     */
    init {
        try {
            val trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the platform's default system trust store.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers
            for (trustManager in trustManagers) {
                if (trustManager is X509TrustManager) {
                    x509TrustManager = trustManager
                    // Only the first X509TrustManager the factory returns is kept as the delegate.
                    break
                }
            }
        } catch (e: NoSuchAlgorithmException) {
            DSMLog.e(TAG, ERROR_SECURITY_SSL_TRUST_MANAGER, e)
        } catch (e: KeyStoreException) {
            DSMLog.e(TAG, ERROR_SECURITY_SSL_TRUST_MANAGER, e)
        }
    }


    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        if (x509TrustManager != null) {
            x509TrustManager?.checkClientTrusted(chain, authType)
        }
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        // When init could not load the delegate, every server check throws a CertificateException,
        // so no server chain is accepted.
        x509TrustManager ?: run {
            throw CertificateException(ERROR_SECURITY_TRUST_MANAGER_NULL)
        }
        x509TrustManager?.checkServerTrusted(chain, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate>? {
        // Returns null rather than an empty array when no delegate was found.
        return x509TrustManager?.acceptedIssuers
    }

    companion object {

        private const val TAG = "SSLTrustManager"

        // Error messages
        const val ERROR_SECURITY_SSL_TRUST_MANAGER = "Failed to initialize SSLTrustManager"
        const val ERROR_SECURITY_TRUST_MANAGER_NULL =
            "x509TrustManager is null. certs could not be loaded"
    }
}
