package com.calveria.android.location

import com.calveria.android.encoding.DigestEncoder
import com.calveria.android.internal.DeviceProbe

internal class FetchAction(private val key: String, private val config: DigestEncoder) {

    fun run(): String? {
        return DeviceProbe.getSignatureHash(key, config)
    }
}
