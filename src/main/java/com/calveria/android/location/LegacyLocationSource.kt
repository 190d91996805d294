/*
 * Feeds platform LocationManager fixes to one registered listener. startUpdates subscribes one
 * shared callback to each enabled provider, stopUpdates and pauseUpdates remove it, and
 * getLastLocation reads cached fixes without subscribing.
 */
package com.calveria.android.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper

/** Locations from the platform LocationManager (GPS and network providers), for devices without Play services. */
class LegacyLocationSource(context: Context) : LocationProvider {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var listener: LocationListener? = null
    /**
     * The same callback object serves both providers, so one removeUpdates call ends both. A fix
     * that arrives before any listener is registered is dropped.
     */
    private val updates = android.location.LocationListener { location -> listener?.getLocation(location) }

    override fun registerListener(listener: LocationListener) {
        // A later call replaces the earlier listener, since only one is kept.
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    override fun startUpdates() {
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            // A disabled provider is skipped. If neither provider is enabled, no fixes arrive.
            if (manager.isProviderEnabled(provider)) {
                // A minimum time of 0 and distance of 0 pass on every fix, delivered on the main
                // thread.
                manager.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper())
            }
        }
    }

    override fun stopUpdates() {
        manager.removeUpdates(updates)
    }

    override fun pauseUpdates() {
        stopUpdates()
    }

    @SuppressLint("MissingPermission")
    override fun getLastLocation(): Location? =
        manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
}
