package com.calveria.android.location

import android.content.Context
import com.calveria.android.internal.NativeUtils

/** The device-data side of the collectors: what DeviceInfoProvider gathers, plus the app's signing hashes. */
abstract class DeviceDataCollector(context: Context, nativeUtils: NativeUtils) : DeviceInfoProvider(context, nativeUtils) {
    fun collectDetails(context: Context): String = SignatureCollector(context).collect()

    companion object {
        @JvmField
        val TAG: String = DeviceDataCollector::class.java.simpleName
    }
}
