/*
 * Holds, for the whole process, one instance with the SDK database and the listeners and
 * appearance that delegates set and screens read. init must run before getInstance or instance,
 * which otherwise throw IllegalStateException. Each init call builds a fresh instance, dropping
 * any listeners set on the old one.
 */
package com.dalvoza.androidsdk.domain

import android.content.Context
import com.dalvoza.androidsdk.domain.db.DocuSignSdkDb
import com.dalvoza.androidsdk.dsmodels.DSAppearance
import com.dalvoza.androidsdk.listeners.DSAuthenticationListener
import com.dalvoza.androidsdk.listeners.DSDrawListener
import com.dalvoza.androidsdk.listeners.DSOfflineSigningListener
import com.dalvoza.androidsdk.listeners.DSOnlineSigningListener

/**
 * Domain singleton: the SDK database and the listeners and appearance the screens read.
 */
class DSMDomain private constructor(context: Context) {

    companion object {
        /**
         * Volatile so getInstance, which doesn't lock, sees an instance published by init on
         * another thread.
         */
        @Volatile
        private var domain: DSMDomain? = null

        @JvmStatic
        fun init(context: Context): DSMDomain = synchronized(this) {
            DSMDomain(context).also { domain = it }
        }

        @JvmStatic
        fun getInstance(): DSMDomain =
            domain ?: throw IllegalStateException("DSMDomain is not initialized")

        /**
         * Java sees this getter as instance(), which keeps it apart from getInstance().
         */
        @get:JvmName("instance")
        val instance: DSMDomain
            get() = getInstance()
    }

    val docusignDb: DocuSignSdkDb? = DocuSignSdkDb.getInstance(context)

    /**
     * The Java setter is named appearance() so it doesn't clash with setAppearance.
     */
    @set:JvmName("appearance")
    var appearance: DSAppearance? = null

    var authenticationListener: DSAuthenticationListener? = null
        private set
    var proxyAuthenticationListener: DSAuthenticationListener? = null
        private set
    var drawListener: DSDrawListener? = null
        private set
    var onlineSigningListener: DSOnlineSigningListener? = null
    var offlineSigningListener: DSOfflineSigningListener? = null
    var offlineSigningWithPhotoListener: DSOfflineSigningListener? = null

    fun setAppearance(appearance: DSAppearance?) {
        this.appearance = appearance
    }

    fun setAuthenticationListener(listener: DSAuthenticationListener?) {
        authenticationListener = listener
    }

    fun setProxyAuthenticationListener(listener: DSAuthenticationListener?) {
        proxyAuthenticationListener = listener
    }

    fun setDrawListener(listener: DSDrawListener?) {
        drawListener = listener
    }
}
