/*
 * Resolves an advertising identifier on the IO dispatcher within a 3-second overall limit and
 * returns either the ID or a status string. AddressResult is used when DeviceProbe reports the
 * Play services class. The androidx AdvertisingIdClient is used when the hook class and a provider
 * are available, and AddressResult is tried again otherwise. An empty ID gives "error", and a
 * failing final fallback gives "disabled". A timeout or any other exception gives "error".
 */
package com.calveria.android.diskspace

import androidx.ads.identifier.AdvertisingIdClient
import android.content.Context
import com.calveria.android.AddressResult
import com.calveria.android.internal.DeviceProbe
import com.calveria.android.logging.ErrorReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.TimeUnit

class IdProvider(val context: Context) {
    suspend fun fetchId(): String = withContext(Dispatchers.IO) {
        try {
            // When 3000 ms pass, withTimeout throws TimeoutCancellationException, which the outer
            // catch turns into "error".
            withTimeout(3000L) {
                var advertisingId = "error"
                try {
                    advertisingId = if (DeviceProbe.hasPlayServicesClass(context)) {
                        val id = AddressResult.create(context).resolve()
                        if (id.isNotEmpty()) {
                            id
                        } else {
                            // return@withTimeout leaves the whole timed block with "error",
                            // skipping the assignment to advertisingId.
                            return@withTimeout "error"
                        }
                    } else if (DeviceProbe.hasHookClass() &&
                        AdvertisingIdClient.isAdvertisingIdProviderAvailable(context)
                    ) {
                        // get blocks for up to its own 3000 ms, and the blocking call is not
                        // interrupted by coroutine cancellation, so the outer timeout may only
                        // take effect after it returns.
                        val id = AdvertisingIdClient.getAdvertisingIdInfo(context).get(3000L, TimeUnit.MILLISECONDS).id
                        if (id.isNotEmpty()) {
                            id
                        } else {
                            return@withTimeout "error"
                        }
                    } else {
                        try {
                            AddressResult.create(context).resolve()
                        } catch (e: Exception) {
                            return@withTimeout "disabled"
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions from outside the fallback branch are reported here, leaving
                    // advertisingId at its initial "error".
                    ErrorReporter.getInstance().report(e)
                }
                advertisingId
            }
        } catch (e: Exception) {
            "error"
        }
    }

    companion object {
        /** Decodes an obfuscated string literal. */
        @JvmStatic
        fun decode(s: String): String {
            val result = StringBuilder()
            for (i in s.indices) {
                // Uses the same position-keyed XOR scheme as ShieldCrossPlatformHelper.decode,
                // with a different constant.
                result.append(((i % 0xFFFF) xor 0xF059 xor s[i].code).toChar())
            }
            return result.toString()
        }
    }
}
