/*
 * Feeds Play services fused-location fixes to one registered listener. startUpdates subscribes the
 * callback with a balanced-power request, stopUpdates and pauseUpdates unsubscribe it, and
 * getLastLocation blocks briefly for the cached fix.
 */
package com.calveria.android.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.TimeUnit

/** Locations from Play services' fused location provider. */
class ModernLocationSource(context: Context) : LocationProvider {
    private val client = LocationServices.getFusedLocationProviderClient(context)
    private var listener: LocationListener? = null
    private val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // Only the newest fix of each batch is passed on, and nothing is passed while no
            // listener is set.
            listener?.getLocation(result.lastLocation)
        }
    }

    override fun registerListener(listener: LocationListener) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    override fun startUpdates() {
        // Asks for fixes about every 10000 ms, that is 10 seconds, at balanced power accuracy.
        val request = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 10000L).build()
        client.requestLocationUpdates(request, callback, Looper.getMainLooper())
    }

    override fun stopUpdates() {
        client.removeLocationUpdates(callback)
    }

    override fun pauseUpdates() {
        stopUpdates()
    }

    @SuppressLint("MissingPermission")
    override fun getLastLocation(): Location? = Tasks.await(client.lastLocation, 2, TimeUnit.SECONDS)
}
