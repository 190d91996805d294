package com.calveria.android.location

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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

    fun loadBlocking(): ConcurrentMap<String, Any> = runBlocking(Dispatchers.IO) { fetchEntries() }
    abstract suspend fun fetchEntries(): ConcurrentMap<String, Any>
}
