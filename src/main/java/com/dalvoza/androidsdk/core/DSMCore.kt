/*
 * Holds one process-wide core: init builds a DSMCore from the application context and the given
 * configuration and stores it, and every later getInstance call returns it. Building the core also
 * creates its monitoring agent and asks the secure-store factory for a store, so that store is
 * ready before init returns. The telemetry delegate starts as a no-op object until the SDK swaps
 * in its own, so core can report events before that. The network and telemetry configs are var, so
 * callers can replace them on the live core.
 */
package com.dalvoza.androidsdk.core

import android.content.Context
import com.dalvoza.androidsdk.core.db.DocuSignBaseDb
import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.core.network.model.DSMNetworkConfig
import com.dalvoza.androidsdk.core.performance.DSMMonitoringAgent
import com.dalvoza.androidsdk.core.security.DSMSecureStore
import com.dalvoza.androidsdk.core.security.DSMSecureStoreFactory
import com.dalvoza.androidsdk.core.telemetry.DSMTelemetryDelegate
import com.dalvoza.androidsdk.core.telemetry.models.DSMTelemetryConfig

/**
 * Core singleton of the SDK: holds the application context, the integrator key, the network and
 * telemetry configuration, the monitoring agent, the secure store and the SDK database.
 */
class DSMCore private constructor(
    val context: Context,
    private val integratorKey: String?,
    var telemetryConfig: DSMTelemetryConfig,
    var networkConfig: DSMNetworkConfig,
    val oauthRedirectUri: String?,
    val clientSecret: String?,
    val oauthClientId: String?
) {

    companion object {
        /**
         * Volatile, so getInstance, which reads this without a lock, sees the core that another
         * thread's init stored.
         */
        @Volatile
        private var core: DSMCore? = null

        /**
         * Each call builds a fresh core under the lock and overwrites any earlier one, so a second
         * init replaces the first core's agent, store and delegate.
         */
        @JvmStatic
        fun init(
            context: Context,
            integratorKey: String?,
            telemetryConfig: DSMTelemetryConfig,
            networkConfig: DSMNetworkConfig,
            oauthRedirectUri: String? = null,
            clientSecret: String? = null,
            oauthClientId: String? = null
        ): DSMCore = synchronized(this) {
            // The application context keeps the singleton from holding an Activity; the given
            // context is used when applicationContext is null.
            DSMCore(context.applicationContext ?: context, integratorKey, telemetryConfig, networkConfig,
                oauthRedirectUri, clientSecret, oauthClientId).also { core = it }
        }

        @JvmStatic
        @Throws(DSMCoreException::class)
        fun getInstance(): DSMCore = core ?: throw DSMCoreException("700", "DSMCore is not initialized")

        /**
         * Without the JvmName, this getter and getInstance() would both compile to getInstance()
         * on the JVM, and the declarations would clash.
         */
        @get:JvmName("instance")
        val instance: DSMCore
            get() = getInstance()
    }

    private val agent = DSMMonitoringAgent()

    /**
     * Renamed for the same JVM clash with getMonitoringAgent(); both return the same agent.
     */
    @get:JvmName("monitoringAgent")
    val monitoringAgent: DSMMonitoringAgent?
        get() = agent

    fun getMonitoringAgent(): DSMMonitoringAgent? = agent

    /**
     * Initialised during construction, after context is set, and may be null when the factory
     * gives no store.
     */
    val secureStore: DSMSecureStore? = DSMSecureStoreFactory.initialize(this.context)

    /** Receives the REST, performance and telemetry events; inert until the SDK sets its delegate. */
    var telemetryDelegate: DSMTelemetryDelegate = object : DSMTelemetryDelegate {}
        private set

    private var docuSignBaseDb: DocuSignBaseDb? = null

    fun getIntegratorKey(): String? = integratorKey

    fun setDocuSignBaseDb(db: DocuSignBaseDb?) {
        docuSignBaseDb = db
    }

    fun setTelemetryDelegate(delegate: DSMTelemetryDelegate) {
        telemetryDelegate = delegate
    }
}
