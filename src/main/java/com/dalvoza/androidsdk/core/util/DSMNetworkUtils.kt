/*
 * Turns the device's active network into a Network model and reads Wi‑Fi and cellular signal
 * levels. getNetworkAndAvailability takes a ConnectivityManager from DSMCore's context and passes
 * it to getNetwork, which checks transports in a fixed order and uses isFastConnection to name and
 * rate cellular subtypes. Signal levels are cached in companion fields shared by every instance,
 * so getSignalLevel and isGoodSignalLevel can return the last known value when no fresh reading is
 * available. Before API 28 the cellular level arrives later from a PhoneStateListener posted to
 * the main looper, so the first call may return null and later calls see the value.
 */
package com.dalvoza.androidsdk.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.models.Network

/**
 * NetworkInfo, WifiManager.connectionInfo and PhoneStateListener are deprecated platform APIs, and
 * this class still calls them.
 */
@Suppress("DEPRECATION")
class DSMNetworkUtils private constructor() {
    companion object {

        private const val NETWORK_BLUETOOTH = "Bluetooth"
        private const val NETWORK_ETHERNET = "Ethernet"
        private const val NETWORK_VPN = "VPN"
        private const val NETWORK_WIFI_AWARE = "Wifi_Aware"
        private const val NETWORK_LOW_PAN = "LowPan"
        private const val NETWORK_CELLULAR = "Cellular"
        private const val NETWORK_WIFI = "Wifi"
        /**
         * calculateSignalLevel with 5 levels returns a level from 0 to 4.
         */
        private const val MAX_WIFI_LEVELS = 5
        /**
         * Returned by getSignalLevel when the network is unavailable, is neither Wi‑Fi nor
         * cellular, or has no cached level yet.
         */
        private const val SIGNAL_LEVEL_UNSPECIFIED = -1

        /**
         * These live in the companion object, so every instance reads and writes the same cache;
         * each stays null until its first successful read.
         */
        private var wifiSignalLevel: Int? = null
        private var cellularSignalLevel: Int? = null

        val TAG: String = DSMNetworkUtils::class.java.simpleName

        /**
         * getInstance creates the instance on first use, and setInstance can replace it or clear
         * it; after a clear, the next getInstance call builds a new one.
         */
        @Volatile private var instance: DSMNetworkUtils? = null

        @JvmStatic
        fun getInstance() = instance ?: DSMNetworkUtils().also { instance = it }

        fun setInstance(networkUtils: DSMNetworkUtils?) {
            instance = networkUtils
        }
    }

    /**
     * Holds the most recent pre‑P listener so that it can be unregistered later; each new request
     * replaces it.
     */
    private var phoneStateListener: PhoneStateListener? = null

    /**
     * Relies on DSMCore.getInstance() having a context.
     */
    fun getNetworkAndAvailability(): Network {
        val connectivityManager = DSMCore.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE) as
                ConnectivityManager
        return getNetwork(connectivityManager)
    }

    /**
     * Takes the manager as a parameter so the caller chooses its source; if there is no active
     * network or no capabilities, it returns the default Network().
     */
    internal fun getNetwork(connectivityManager: ConnectivityManager): Network {
        var network: Network = Network()
        // Used when getNetworkInfo returns null. In that case a cellular network gets an empty
        // subtype and a fast flag of true.
        var pair: Pair<String, Boolean> = Pair("", true)
        val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (networkCapabilities != null) {
            val linkUpstreamBandwidth = networkCapabilities.linkUpstreamBandwidthKbps
            val linkDownstreamBandwidth = networkCapabilities.linkDownstreamBandwidthKbps
            // The subtype pair is computed for every transport, but only the cellular branch reads
            // it.
            val networkInfo = connectivityManager.getNetworkInfo(connectivityManager.activeNetwork)
            if (networkInfo != null) {
                pair = isFastConnection(networkInfo)
            }
            // The first matching transport wins, so a network that reports both Wi‑Fi and VPN
            // transports is reported as Wi‑Fi.
            network = when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    Network(
                        NETWORK_WIFI,
                        NETWORK_WIFI,
                        true,
                        true,
                        linkUpstreamBandwidth,
                        linkDownstreamBandwidth
                    )
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    Network(
                        NETWORK_CELLULAR,
                        pair.first ?: NETWORK_CELLULAR,
                        true,
                        pair.second,
                        linkUpstreamBandwidth,
                        linkDownstreamBandwidth
                    )
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    Network(
                        NETWORK_ETHERNET,
                        NETWORK_ETHERNET,
                        true,
                        true,
                        linkUpstreamBandwidth,
                        linkDownstreamBandwidth
                    )
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> {
                    Network(
                        NETWORK_VPN,
                        NETWORK_VPN,
                        true,
                        true,
                        linkUpstreamBandwidth,
                        linkDownstreamBandwidth
                    )
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> {
                    Network(
                        NETWORK_WIFI_AWARE,
                        NETWORK_WIFI_AWARE,
                        true,
                        true,
                        linkUpstreamBandwidth,
                        linkDownstreamBandwidth
                    )
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> {
                    Network(
                        NETWORK_BLUETOOTH,
                        NETWORK_BLUETOOTH,
                        true,
                        true,
                        linkUpstreamBandwidth,
                        linkDownstreamBandwidth
                    )
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) -> {
                    Network(
                        NETWORK_LOW_PAN,
                        NETWORK_LOW_PAN,
                        true,
                        true,
                        linkUpstreamBandwidth,
                        linkDownstreamBandwidth
                    )
                }
                else -> {
                    // An unrecognised transport is marked unavailable with an empty type and
                    // subtype, but it still carries the bandwidth values.
                    Network("", "", false, false, linkUpstreamBandwidth, linkDownstreamBandwidth)
                }
            }
        }
        return network
    }

    /**
     * The 2G-era subtypes (1xRTT, CDMA, EDGE, GPRS, GSM, IDEN) return a fixed name and false. All
     * other subtypes, including unknown ones, return the system's subtype name and true. For
     * example, LTE gives (subtypeName, true) and EDGE gives ("EDGE", false).
     */
    private fun isFastConnection(networkInfo: NetworkInfo): Pair<String, Boolean> {
        return when (networkInfo.subtype) {
            TelephonyManager.NETWORK_TYPE_1xRTT ->
                Pair("1xRTT", false)
            TelephonyManager.NETWORK_TYPE_CDMA ->
                Pair("CDMA", false)
            TelephonyManager.NETWORK_TYPE_EDGE ->
                Pair("EDGE", false)
            TelephonyManager.NETWORK_TYPE_EHRPD ->
                Pair(networkInfo.subtypeName, true)
            TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B -> Pair(networkInfo.subtypeName, true)
            TelephonyManager.NETWORK_TYPE_GPRS -> Pair("GPRS", false)
            TelephonyManager.NETWORK_TYPE_GSM -> Pair("GSM", false)
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_HSUPA -> Pair(networkInfo.subtypeName, true)
            TelephonyManager.NETWORK_TYPE_HSPAP -> Pair(networkInfo.subtypeName, true)
            TelephonyManager.NETWORK_TYPE_IDEN -> Pair("IDEN", false)
            TelephonyManager.NETWORK_TYPE_LTE -> Pair(networkInfo.subtypeName, true)
            else -> Pair(networkInfo.subtypeName, true)
        }
    }

    fun getCellularSignalLevel(context: Context): Int? {
        val telephonyManager: TelephonyManager? = context.
                getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // TelephonyManager.signalStrength exists only from API 28; older systems read the level
        // through a listener. When no level is read yet, the last cached level is returned, or
        // null if none was ever read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // If signalStrength is null, the cache keeps its previous value. SignalStrength.level
            // ranges from 0 to 4.
            telephonyManager?.signalStrength?.let { signalStrength ->
                cellularSignalLevel = signalStrength.level
            }
        } else telephonyManager?.let { computeCellularSignalLevelPreP(context, it) }
        return cellularSignalLevel
    }

    /**
     * The listener is created inside a post to the main looper, so its callbacks have a looper
     * thread to run on. The caller does not wait for it, and the result only reaches the cache.
     */
    private fun computeCellularSignalLevelPreP(context: Context, telephonyManager: TelephonyManager) {
        Handler(Looper.getMainLooper()).post {
            // The previous listener is removed before it is replaced, so at most one listener
            // tracked by this field stays registered.
            unregisterPhoneStateStateListener(context)
            phoneStateListener = object : PhoneStateListener() {
                override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
                    DSMLog.d(TAG, "Signal Strength:" + signalStrength.level)
                    cellularSignalLevel = signalStrength.level
                    // Unregistering after the first callback makes this a one‑shot read rather
                    // than continuous monitoring.
                    unregisterPhoneStateStateListener(context)
                }
            }
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
        }
    }

    /**
     * Does nothing when no listener was ever created. The field keeps its reference afterwards, so
     * a second call unregisters the same listener again.
     */
    fun unregisterPhoneStateStateListener(context: Context) {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        phoneStateListener?.let { listener ->
            telephonyManager?.listen(listener, PhoneStateListener.LISTEN_NONE)
        }
    }

    private fun getWifiSignalLevel(context: Context): Int? {
        // Uses the application context to reach WifiManager. A missing manager or connection info
        // leaves the cached Wi‑Fi level as it was.
        val wifiManager = context.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        wifiManager?.connectionInfo?.let { connectionInfo ->
            wifiSignalLevel = WifiManager.calculateSignalLevel(connectionInfo.rssi, MAX_WIFI_LEVELS)
        }
        return wifiSignalLevel
    }

    /**
     * Only Wi‑Fi and cellular produce a level. For example, an available Ethernet network returns
     * -1, and so does a cellular network on a pre‑P device whose listener has not reported yet.
     */
    fun getSignalLevel(context: Context, network: Network): Int {
        var signalLevel = SIGNAL_LEVEL_UNSPECIFIED

        if (network.available) {
            when (network.type) {
                NETWORK_WIFI ->
                    signalLevel = getWifiSignalLevel(context) ?: SIGNAL_LEVEL_UNSPECIFIED
                NETWORK_CELLULAR ->
                    signalLevel = getCellularSignalLevel(context) ?: SIGNAL_LEVEL_UNSPECIFIED
            }
        }

        return signalLevel
    }

    /**
     * Gets the network through DSMCore's context, not the context argument, which is used only for
     * the signal reads. The refreshed Wi‑Fi or cellular level is stored in the cache, and the
     * return value equals network.available.
     */
    fun isGoodSignalLevel(context: Context): Boolean {
        val network = getNetworkAndAvailability()

        if (network.available) {
            when (network.type) {
                NETWORK_WIFI ->
                    wifiSignalLevel = getWifiSignalLevel(context)
                NETWORK_CELLULAR ->
                    cellularSignalLevel = getCellularSignalLevel(context)
            }

            return true //Signal Levels are good
        }
        return false //Signal Levels are bad
    }
}
