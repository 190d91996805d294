package com.calveria.android.location

import iw.d1_2
import iw.i_2
import java.util.concurrent.ConcurrentMap

abstract class AsyncMapCache(cache: ConcurrentMap<String, Any>?) {
    val cache: ConcurrentMap<String, Any> = requireNotNull(cache) { decode("") }

    companion object {
        // Decodes a string masked with a fixed XOR key
        @JvmStatic
        fun decode(str: String): String {
            val sb = StringBuilder()
            for (index in str.indices) {
                sb.append((str[index].code xor 0x8817).toChar())
            }
            return sb.toString()
        }
    }

    fun mergeEntries(entries: ConcurrentMap<String, Any>) {
        cache.putAll(entries)
    }

    fun loadBlocking(): ConcurrentMap<String, Any> = i_2.e(d1_2.b()) { fetchEntries() }
    abstract suspend fun fetchEntries(): ConcurrentMap<String, Any>
}
