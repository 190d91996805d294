/*
 * Registers a call-state callback with the TelephonyManager using the TelephonyCallback API,
 * delivered on an Executor the caller supplies. The manager and the wrapped callback are both
 * cached after the first register. unregister removes the callback and clears both, so the next
 * register wraps whatever listener it is given.
 */
package com.calveria.android.events

import android.content.Context
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import java.util.concurrent.Executor

object TelephonyCallStateMonitor {

    private var telephonyManager: TelephonyManager? = null
    private var telephonyCallback: TelephonyCallback? = null

    @JvmStatic
    fun register(context: Context, listener: CallStateListener, executor: Executor) {
        if (telephonyManager == null) {
            telephonyManager = context.getSystemService(decrypt("")) as TelephonyManager
        }

        if (telephonyCallback == null) {
            // The callback is built only when none is cached, so a second register before
            // unregister reuses the first listener and ignores the new one.
            telephonyCallback = TelephonyCallbacks.asTelephonyCallback(CallStateAdapter(listener))
        }

        telephonyManager?.registerTelephonyCallback(executor, telephonyCallback!!)
    }

    @JvmStatic
    fun unregister() {
        telephonyCallback?.let { callback ->
            telephonyManager?.unregisterTelephonyCallback(callback)
        }

        telephonyManager = null
        telephonyCallback = null
    }

    // Each character is XORed with the next value of a 16-bit LFSR keystream
    @JvmStatic
    fun decrypt(message: String): String {
        var key = 31665
        val sb = StringBuilder()
        for (index in message.indices) {
            // The feedback bit is the XOR of key bits 0, 2, 3 and 5. The key then shifts right by
            // one and that bit enters at bit 15. The updated key, not the seed, is XORed with the
            // first character.
            val bit = (key xor (key shr 2) xor (key shr 3) xor (key shr 5)) and 1
            key = ((key shr 1) or (bit shl 15)) and 0xFFFF
            sb.append((message[index].code xor key).toChar())
        }
        return sb.toString()
    }

    private class CallStateAdapter(private val listener: com.calveria.android.events.CallStateListener) : android.telephony.TelephonyCallback(), android.telephony.TelephonyCallback.CallStateListener {
        override fun onCallStateChanged(state: Int) {
            listener.onCallStateChanged(state)
        }
    }

}
