/*
 * Turns four device readings (STUN address, disk space, app-set id, APK digest) into tasks for
 * CacheRecord to run. Each task computes its string only when run and returns it in a new
 * one-entry map. No task is built when the native library is not loaded.
 */
package com.calveria.android.location

import android.content.Context
import com.calveria.android.diskspace.AppSetIdProvider
import com.calveria.android.diskspace.DiskSpaceCalculator
import com.calveria.android.diskspace.StunClient
import com.calveria.android.encoding.DigestEncoder
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import java.util.concurrent.ConcurrentHashMap

/** Adds the network and storage collectors: STUN address, disk space, app-set id and APK signature. */
abstract class BaseLocationProvider(
    context: Context,
    nativeUtils: NativeUtils,
    private val stunClient: StunClient
) : DeviceDataCollector(context, nativeUtils) {

    fun collectNetworkInfo(): List<TaskSpec> {
        // With no native library the list is empty, so none of the four readings is taken.
        if (!NativeLoader.isNativeAvailable()) return emptyList()
        return listOf(
            entry(TAG + "stun") { stunClient.toJson().toString() },
            entry(TAG + "disk") { DiskSpaceCalculator(context).getDiskSpaceInfo() },
            entry(TAG + "appset") { AppSetIdProvider(context).fetchJson().toString() },
            entry(TAG + "apk") { TimedFetch(context.packageCodePath, DigestEncoder()).run() ?: "" },
        )
    }

    /**
     * A task's name is TAG plus a suffix, e.g. "DeviceDataCollectorstun", and CacheRecord uses
     * that name as the error tag. value() runs only inside the block, and its string is stored
     * under the key nativeUtils.getKeyValue returns.
     */
    private fun entry(name: String, value: suspend () -> String) =
        TaskSpec(name, block = { ConcurrentHashMap<String, Any>().apply { put(nativeUtils.getKeyValue(""), value()) } })
}
