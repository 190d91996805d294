package com.calveria.android.location

import android.content.Context
import com.calveria.android.internal.NativeUtils

class NativeBackedTask(
    context: Context,
    config: String?,
    cache: NativeUtils,
    spec: CacheRecord
) : BaseTask(context, config, cache, spec) {

    companion object {
        private val keys = longArrayOf(1297963004, 661566268, 2128726637)

        // Decodes a string masked with a fixed XOR key
        @JvmStatic
        fun decode(s: String): String {
            val b = StringBuilder()
            val key = (keys[1] xor 0x276e5decL).toInt()
            val idx = (keys[0] xor 0x4d5d57fcL).toInt()
            for (i in idx until s.length) {
                b.append((s[i].code xor key).toChar())
            }
            return b.toString()
        }
    }
}
