/*
 * Reports the device location to one registered ILocationUpdate. requestLocationUpdates subscribes
 * the shared locationListener to every enabled provider, with fixes delivered on the main looper.
 * Each fix goes to whichever listener is set at that moment. stopLocationUpdates removes that
 * subscription from all providers. lastKnownLocation gives the newest cached fix instead. Both of
 * these methods do nothing, or return null, without fine or coarse permission.
 */
package com.dalvoza.androidsdk.domain.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/**
 * Location of the device for the signing page, when the app holds the location permission.
 */
object LocationUpdatesManager {

    interface ILocationUpdate {
        fun onLocationUpdate(location: Location?)
    }

    private var listener: ILocationUpdate? = null

    /**
     * There is a single instance, so removeUpdates with it cancels every earlier subscription;
     * with a null listener, fixes are dropped.
     */
    private val locationListener = LocationListener { location -> listener?.onLocationUpdate(location) }

    fun setLocationListener(listener: ILocationUpdate?) {
        this.listener = listener
    }

    private fun granted(context: Context) =
        context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun manager(context: Context) = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(context: Context) {
        if (!granted(context)) return
        val manager = manager(context)
        manager.getProviders(true).forEach {
            // Asks for at least 10,000 ms and 10 m of movement between updates from each provider.
            manager.requestLocationUpdates(it, 10_000L, 10f, locationListener, Looper.getMainLooper())
        }
    }

    fun stopLocationUpdates(context: Context) {
        manager(context).removeUpdates(locationListener)
    }

    @SuppressLint("MissingPermission")
    fun lastKnownLocation(context: Context): Location? {
        if (!granted(context)) return null
        val manager = manager(context)
        // Keeps the fix with the latest time across providers, or null when no provider has one.
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }
}
