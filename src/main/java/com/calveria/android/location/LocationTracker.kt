/*
 * Tracks device location through a source chosen at construction and packages the latest fix into
 * a data-collection task. The init block picks the source and registers this object as its
 * listener, and the lastLocation field is then overwritten by isLocationMocked, the task lambda
 * and getLocation callbacks. getLocation reports a change in the mock-provider flag between
 * consecutive fixes before deciding whether to stop updates. Most failures go to ErrorReporter
 * instead of propagating.
 */
package com.calveria.android.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Build
import com.calveria.android.Shield
import com.calveria.android.internal.DeviceProbe
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.logging.ErrorReporter
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class LocationTracker(
    private val context: Context,
    private val permissionGated: Boolean,
    private val nativeUtils: NativeUtils
) : LocationListener {
    /**
     * Stays unset if the init block throws; later reads then throw, and the callers' catch blocks
     * turn that into a report.
     */
    private lateinit var locationSource: LocationProvider
    /**
     * getLocation compares each new fix against this value before replacing it.
     */
    private var lastLocation: Location? = null

    companion object {
        private val tag: String = LocationTracker::class.java.simpleName

        // Decodes a string by XOR-ing each char with a 16-bit LFSR keystream
        @JvmStatic
        fun getApiString(s: String): String {
            var key = 0x311D
            val builder = StringBuilder()
            for (index in s.indices) {
                // The key is stepped before each character, so even the first character uses a
                // shifted key rather than 0x311D; only bit 0 of feedback survives, becoming the
                // new bit 15.
                val feedback = key xor (key shr 2) xor (key shr 3) xor (key shr 5)
                key = ((key shr 1) or ((feedback and 1) shl 15)) and 0xFFFF
                builder.append((s[index].code xor key).toChar())
            }
            return builder.toString()
        }
    }

    init {
        try {
            // Play Services present selects ModernLocationSource, otherwise LegacyLocationSource;
            // registering afterwards routes its fixes to getLocation.
            locationSource = if (DeviceProbe.hasPlayServices(context)) {
                ModernLocationSource(context)
            } else {
                LegacyLocationSource(context)
            }
            locationSource.registerListener(this)
        } catch (e: Exception) {
            ErrorReporter.getInstance().report(e)
        }
    }

    @SuppressLint("MissingPermission")
    fun isLocationMocked(): Boolean {
        return try {
            lastLocation = locationSource.getLastLocation()
            // A null last location yields false because of the == true comparison.
            lastLocation?.isFromMockProvider == true
        } catch (e: Exception) {
            ErrorReporter.getInstance().report(e)
            false
        }
    }

    @SuppressLint("MissingPermission")
    fun collectLocationInfo(): List<TaskSpec> {
        // Without native support no task is produced; otherwise the lambda below runs only when
        // the TaskSpec's producer is invoked.
        if (!NativeLoader.isNativeAvailable()) return emptyList()
        val collectTask = TaskSpec(
            taskId = tag + '1',
            payloadProducer = {
                val locationMap: MutableMap<String?, String?> = ConcurrentHashMap()
                if ((DeviceProbe.isPermissionGranted(
                        context, "")
                            || DeviceProbe.isPermissionGranted(
                        context, "")
                            ) && DeviceProbe.isLocationEnabled(context)
                ) {
                    try {
                        locationSource.startUpdates()
                        lastLocation = locationSource.getLastLocation()
                        val location = lastLocation
                        // With no fix the map stays empty; Locale.ENGLISH keeps a dot as decimal
                        // separator, and vertical accuracy falls back to 0.0f below API 26.
                        if (location != null) {
                            locationMap[nativeUtils.getKeyValue(
                                "")] = String.format(
                                Locale.ENGLISH,
                                "", *arrayOf<Any?>(
                                    location.latitude,
                                    location.longitude,
                                    location.altitude,
                                    location.speed,
                                    location.accuracy,
                                    if (Build.VERSION.SDK_INT >= 26) location
                                        .verticalAccuracyMeters else 0.0f
                                )
                            )
                        }
                    } catch (e: Exception) {
                        ErrorReporter.getInstance().report(e)
                    }
                } else {
                    // When neither permission check passes or location is off, a fixed entry
                    // replaces the coordinates.
                    locationMap[nativeUtils.getKeyValue(
                        "")] =
                        ""
                }
                locationMap
            }
        )
        return listOf(collectTask)
    }

    override fun getLocation(location: Location?) {
        try {
            if (this.lastLocation != null && Build.VERSION.SDK_INT >= 18) {
                // Only the mock flag is compared; for example, a previous false and a null new
                // location give null != false, so the signature is sent.
                if (location?.isFromMockProvider != this.lastLocation?.isFromMockProvider) {
                    (Shield.getInstance().sendDeviceSignature(
                        getApiString("")
                    ))
                }
            }
            // Saved before the stop check so the next callback compares against this fix.
            lastLocation = location
            // With permissionGated false, updates stop after every callback; with it true, they
            // stop only on API 29+ when the hasPermission check fails.
            if (!permissionGated || (Build.VERSION.SDK_INT >= 29
                            && !DeviceProbe.hasPermission(
                        context,
                        getApiString("")
                    ))
            ) {
                locationSource.stopUpdates()
            }
        } catch (e: Exception) {
            ErrorReporter.getInstance().report(e)
        }
    }
}
