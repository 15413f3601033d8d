package com.dalvoza.androidsdk

import android.content.Context

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.core.network.model.DSMNetworkConfig
import com.dalvoza.androidsdk.core.telemetry.DSMTelemetryEnvironment
import com.dalvoza.androidsdk.core.telemetry.models.DSMTelemetryConfig
import com.dalvoza.androidsdk.core.util.DSISharedPreferences
import com.dalvoza.androidsdk.core.util.DSMLog
import com.dalvoza.androidsdk.core.util.DSMMode
import com.dalvoza.androidsdk.core.util.DSMNetworkUtils
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.core.util.Generated
import com.dalvoza.androidsdk.delegates.DSAppearanceDelegate
import com.dalvoza.androidsdk.delegates.DSAuthenticationDelegate
import com.dalvoza.androidsdk.delegates.DSCustomSettingsDelegate
import com.dalvoza.androidsdk.delegates.DSESignApiDelegate
import com.dalvoza.androidsdk.delegates.DSEnvelopeDelegate
import com.dalvoza.androidsdk.delegates.DSSigningDelegate
import com.dalvoza.androidsdk.delegates.DSTemplateDelegate
import com.dalvoza.androidsdk.delegates.OfflineSigningDelegate
import com.dalvoza.androidsdk.delegates.TelemetryDelegate
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.domain.util.AuthUtils
import com.dalvoza.androidsdk.exceptions.DSException
import com.dalvoza.androidsdk.exceptions.DocuSignNotInitializedException
import com.dalvoza.androidsdk.ui.DSMUI
import com.dalvoza.androidsdk.util.DSMode

import io.reactivex.plugins.RxJavaPlugins

import kotlin.jvm.JvmStatic

/**
 * A class that wraps all of the DocuSign Mobile SDK components
 *
 */

class DocuSign private constructor() {
    companion object {
        /**
         * error message when DocuSign getInstance called without companion init
         */
        const val INIT_ERROR = "tried to get DocuSign instance without calling init(). Please call the DocuSign.init() method first."

        private const val TAG = "DocuSign"

        /**
         * singleton property for this class
         *
         */
        @Volatile
        private var instance: DocuSign? = null

        /**
         * The [init] function is responsible for initializing the SDK.
         * @param context is the application's context.
         * @param integratorKey is the integrator key of the app.
         * @param mode represents the mode to open SDK in. The default value is [DSMode.DEBUG].
         * @return [DocuSign] instance.
         */
        @JvmStatic
        fun init(
            context: Context,
            integratorKey: String?,
            mode: DSMode = DSMode.DEBUG
        ): DocuSign = init(context, integratorKey, null, null, mode)

        @JvmStatic
        fun init(
            context: Context,
            integratorKey: String?,
            clientSecret: String? = null,
            redirectUri: String? = null,
            mode: DSMode = DSMode.DEBUG
        ): DocuSign =
            synchronized(this) {
                DocuSign().also {
                    instance = it
                    it.integratorKey = integratorKey
                    it.oauthClientId = integratorKey
                    it.clientSecret = clientSecret
                    it.redirectUri = redirectUri
                    it.setApplicationContext(context)
                    it.mode = mode
                    // A failed setup leaves no instance behind: getInstance then refuses.
                    try {
                        it.initSDKComponents(context)
                    } catch (e: Exception) {
                        instance = null
                        throw e
                    }
                    DSMLog.setMode(DSMMode.valueOf(mode.name))
                    RxJavaPlugins.setErrorHandler { e ->
                        e.message?.let { message ->
                            DSMLog.d(TAG, message)
                        }
                    }
                }
            }


        @JvmStatic
        internal fun docusignInit(
            context: Context,
            integratorKey: String,
            oauthClientId: String? = null,
            redirectUri: String? = null,
            mode: DSMode = DSMode.DEBUG
        ): DocuSign =
            synchronized(this) {
                DocuSign().also {
                    instance = it
                    it.integratorKey = integratorKey
                    it.oauthClientId = oauthClientId
                    it.redirectUri = redirectUri
                    it.setApplicationContext(context)
                    it.mode = mode
                    // A failed setup leaves no instance behind: getInstance then refuses.
                    try {
                        it.initSDKComponents(context)
                    } catch (e: Exception) {
                        instance = null
                        throw e
                    }
                    DSMLog.setMode(DSMMode.valueOf(mode.name))
                    RxJavaPlugins.setErrorHandler { e ->
                        e.message?.let { message ->
                            DSMLog.d(TAG, message)
                        }
                    }
                }
            }

        /**
         * The [getInstance] function returns the DocuSign instance. Throws
         * DocuSignNotInitalialized Exception if instance is null
         */
        @JvmStatic
        fun getInstance(): DocuSign =
            instance ?: throw DocuSignNotInitializedException(INIT_ERROR)

        @JvmStatic
        internal fun setInstance(instance: DocuSign?) {
            this.instance = instance
        }
    }

    private var appearanceDelegate: DSAppearanceDelegate? = null
    private var authenticationDelegate: DSAuthenticationDelegate? = null
    private var customSettingsDelegate: DSCustomSettingsDelegate? = null
    private var templateDelegate: DSTemplateDelegate? = null
    private var signingDelegate: DSSigningDelegate? = null
    private var envelopeDelegate: DSEnvelopeDelegate? = null
    private var eSignApiDelegate: DSESignApiDelegate? = null
    private var telemetryDelegate: TelemetryDelegate? = null
    private var applicationContext: Context? = null
    private var environment: DSEnvironment = DSEnvironment.DEMO_ENVIRONMENT
    private var offlineSigningDelegate: OfflineSigningDelegate? = null
    var clearCachedData : Boolean = false
    var integratorKey : String? = null
        private set
    var clientSecret: String? = null
        private set
    var redirectUri: String? = null
        private set
    var oauthClientId: String? = null
        private set
    var mode : DSMode = DSMode.DEBUG

    internal fun setApplicationContext(context: Context) {
        applicationContext = context
    }

    internal fun getApplicationContext(): Context = applicationContext!!

    @Generated
    private fun checkIfInstantiated() = if (instance == null) throw DocuSignNotInitializedException(INIT_ERROR) else Unit

    @Generated
    private fun initSDKComponents(context: Context) {
        try {
            DSMCore.init(
                context,
                integratorKey,
                getDefaultTelemetryConfig(),
                getDefaultNetworkConfig(),
                oauthRedirectUri = redirectUri,
                clientSecret = clientSecret,
                oauthClientId = oauthClientId
            )
            DSMDomain.init(context)
            DSMUI.init(context)
            DSMCore.getInstance()
                .setDocuSignBaseDb(
                    DSMDomain.getInstance().docusignDb
                )

            initTelemetry(context)
            // SDK with init Telemetry delegates to the injected telemetry delegate
            telemetryDelegate?.let { DSMCore.getInstance().setTelemetryDelegate(it) }


            getOfflineSigningDelegate().initPDFTron(
                context,
                integratorKey,
                getDefaultTelemetryConfig(),
                getDefaultNetworkConfig()
            )

            val network = DSMNetworkUtils.getInstance().getNetworkAndAvailability()
            DSMNetworkUtils.getInstance().getSignalLevel(context, network)
        } catch (e: DSMCoreException) {
            DSMLog.e("Cannot initialize DSCore")
            throw DSException(message = INIT_ERROR)
        } catch (e: DSException) {
            DSMLog.e("Cannot initialize DB")
            throw DSException(message = INIT_ERROR)
        }

    }

    private fun getDefaultTelemetryConfig() = DSMTelemetryConfig(
        DSMUtils.decode("=M2M40SY2gTLkNTNtEzMz0yM2YTLjZDOtEzMz0CZzgTLhNDOtY2M20iMzMTL2MzMtImM20SNzQTL3YTMtAzMy0yYzQTL5IDNtAzM50yM2UTL0MjMtYzMy0yYyETLwMDOtcjN00CZ2gTL1MzMtYmMy0SMzMTLyMzMtczM30iYzkTLyMzMtQjN10iNzITL1YjN"),
        DSMTelemetryEnvironment.valueOf(environment.name)
    )

    private fun getDefaultNetworkConfig(): DSMNetworkConfig {
        val baseUrl = DSMUtils.getBaseUrlFromLegacyBaseUrl(DSEnvironment.getDefaultRestEnvironment())
        val restBaseUrl = DSMUtils.appendRestApiPathToBaseUrl(baseUrl)
        return DSMNetworkConfig(environment.getAccountServerBaseUrl(), restBaseUrl)
    }

    private fun initTelemetry(context: Context) =
        getTelemetryDelegate().init(
            context,
            getDefaultTelemetryConfig().instrumentationKey,
            getDefaultTelemetryConfig().environment
        )

    internal fun getTelemetryDelegate() =
        checkIfInstantiated().run {
            telemetryDelegate ?: TelemetryDelegate().also {
                this@DocuSign.telemetryDelegate = it
            }
        }

    fun getAuthenticationDelegate() =
        checkIfInstantiated().run {


            authenticationDelegate ?: DSAuthenticationDelegate().also {
                this@DocuSign.authenticationDelegate = it
            }
        }

    fun getAppearanceDelegate() =
        checkIfInstantiated().run {
            appearanceDelegate ?: DSAppearanceDelegate().also {
                appearanceDelegate = it
            }
        }

    fun getCustomSettingsDelegate() =
        checkIfInstantiated().run {
            customSettingsDelegate ?: DSCustomSettingsDelegate().also {
                customSettingsDelegate = it
            }
        }

    fun setEnvironment(env: DSEnvironment) {
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
            object {}.javaClass.enclosingClass?.simpleName,
            object {}.javaClass.enclosingMethod?.name
        )
        environment = env
        DSMCore.getInstance().networkConfig.apply {
            setAccountServerBaseUrl(environment.getAccountServerBaseUrl())

            try{
                val user = AuthUtils.getAuthUser()
                setRestBaseUrl(user.restBaseUrl)
            }
            catch (e:Exception)
            {
                // the REST base URL stays unchanged when no auth user is available
            }

        }

        DSMCore.getInstance().telemetryConfig.environment = DSMTelemetryEnvironment.valueOf(environment.name)
        DSMCore.getInstance().telemetryDelegate.setEnvironment(DSMTelemetryEnvironment.valueOf(environment.name))
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)

    }

    fun getEnvironment() = environment

    @Generated
    fun getTemplateDelegate() =
        checkIfInstantiated().run {
            templateDelegate ?: DSTemplateDelegate().also {
                templateDelegate = it
            }
        }

    @Generated
    fun getSigningDelegate() =
        checkIfInstantiated().run {
            signingDelegate ?: DSSigningDelegate().also {
                signingDelegate = it
            }
        }

    fun getEnvelopeDelegate() =
        checkIfInstantiated().run {
            envelopeDelegate ?: DSEnvelopeDelegate().also {
                envelopeDelegate = it
            }
        }


    fun getESignApiDelegate() =
            checkIfInstantiated().run {
                eSignApiDelegate ?: DSESignApiDelegate().also {
                    eSignApiDelegate = it
                }
            }

    internal fun getOfflineSigningDelegate() =
        checkIfInstantiated().run {
            offlineSigningDelegate ?: OfflineSigningDelegate().also {
                offlineSigningDelegate = it
            }
        }
    fun clearDelegates() {
        authenticationDelegate = null
        templateDelegate = null
        envelopeDelegate = null
        signingDelegate = null
        eSignApiDelegate = null
    }

    fun enableTelemetry(
        on: Boolean
    ) {
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
            object {}.javaClass.enclosingClass?.simpleName,
            object {}.javaClass.enclosingMethod?.name
        )
        DSMCore.getInstance().telemetryDelegate.enableTelemetry(on)
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
    }

    fun isTelemetryEnabled() =
        DSMCore.getInstance().telemetryDelegate.isTelemetryEnabled()

    fun getSDKVersion() = DSMUtils.getSDKVersion()

    fun getAppInstanceId() = DSMUtils.getAppInstanceId()

    fun allowScreenCapture(allow:Boolean) {
        val performanceId = DSMCore.getInstance().monitoringAgent?.preProcess(
            object {}.javaClass.enclosingClass?.simpleName,
            object {}.javaClass.enclosingMethod?.name
        )
        DSISharedPreferences(getApplicationContext()).allowScreenCapture=allow
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
    }


    fun isScreenCaptureAllowed() = DSISharedPreferences(getApplicationContext()).allowScreenCapture


}
