/*
 * Starts and stops call-state monitoring and picks the telephony API by SDK level. On API 31 and
 * above, TelephonyCallStateMonitor is registered with the given executor. Below that level,
 * LegacyCallStateMonitor listens through the PhoneStateListener. Each path runs only after a
 * DeviceProbe permission check.
 */
package com.calveria.android.internal

import android.content.Context
import android.os.Build
import android.telephony.PhoneStateListener
import com.calveria.android.events.CallStateListener
import com.calveria.android.events.PhoneStateMonitor as LegacyCallStateMonitor
import com.calveria.android.events.TelephonyCallStateMonitor
import java.util.concurrent.ExecutorService

object PhoneStateMonitor {
    @JvmStatic
    fun startMonitoring(
        context: Context,
        listener: CallStateListener,
        phoneStateListener: PhoneStateListener,
        executor: ExecutorService
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ (API 31)
            if (DeviceProbe.hasSelfPermission(context, decodeString(""))) {
                // The executor is used only on this path; older SDK levels ignore it.
                TelephonyCallStateMonitor.register(context, listener, executor)
            }
        } else {

            // Below Android 12 — PhoneStateListener
            if (DeviceProbe.hasSelfPermission(context, decodeString(""))) {
                LegacyCallStateMonitor.listen(context, phoneStateListener)
            }
        }
    }

    @JvmStatic
    fun stopMonitoring(
        context: Context,
        executor: ExecutorService,
        phoneStateListener: PhoneStateListener
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (DeviceProbe.hasSelfPermission(context, decodeString(""))) {
                TelephonyCallStateMonitor.unregister()
                // shutdownNow leaves the executor unable to accept tasks, so starting again on API
                // 31+ needs a new ExecutorService.
                executor.shutdownNow()
            }
        } else {
            // This path runs without a permission check, unlike the API 31+ branch.
            LegacyCallStateMonitor.stopListening(phoneStateListener)
        }
    }

    // Each character is XOR-masked with a fixed key and its position
    @JvmStatic
    fun decodeString(s: String): String {
        val result = StringBuilder()
        var index = 0
        while (index < s.length) {
            // The mask is 0xB6E3 at index 0 and 0xB6E2 at index 1, and XOR undoes itself, so
            // calling this again restores the input.
            result.append((index % 0xFFFF xor 0xB6E3 xor s[index].code).toChar())
            index++
        }
        return result.toString()
    }
}
