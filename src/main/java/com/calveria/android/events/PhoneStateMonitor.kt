/*
 * Gets a TelephonyManager from the given Context the first time it is needed and subscribes a
 * PhoneStateListener to call-state changes. stopListening unsubscribes the listener and drops the
 * cached manager, so the next listen call fetches a new one.
 */
package com.calveria.android.events

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

object PhoneStateMonitor {

    private var telephonyManager: TelephonyManager? = null

    @JvmStatic
    fun listen(context: Context, listener: PhoneStateListener) {
        if (telephonyManager == null) {
            telephonyManager =
                context.getSystemService(decrypt("")) as TelephonyManager
        }
        telephonyManager?.listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    // Each character is XORed with a fixed key and its position
    @JvmStatic
    fun decrypt(message: String): String {
        val sb = StringBuilder()
        for (index in message.indices) {
            // The position is taken modulo 65535, so index 65535 adds 0 again. Running the output
            // back through this function restores the input, because both XOR terms depend only on
            // the index.
            sb.append(((index % 65535) xor (message[index].code xor 16953)).toChar())
        }
        return sb.toString()
    }

    @JvmStatic
    fun stopListening(listener: PhoneStateListener) {
        // LISTEN_NONE removes every event for this listener. If listen was never called, the
        // manager is null and nothing happens.
        telephonyManager?.listen(listener, PhoneStateListener.LISTEN_NONE)
        telephonyManager = null
    }

}
