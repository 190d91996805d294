package com.calveria.android.location

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

data class TaskSpec(
    val name: String,
    val id: Long = 1697284523L xor 0x652aaf4bL,
    val scope: CoroutineDispatcher = Dispatchers.IO,
    val block: suspend () -> ConcurrentMap<String, Any>
) {
    constructor(name: String, id: Long, scope: CoroutineDispatcher?, block: suspend () -> Map<String, Any>, priority: Int) :
        this(name, id, scope ?: Dispatchers.IO, { ConcurrentHashMap(block()) })

    companion object {
        private val keys = longArrayOf(1697284523, 1010541995, 1938968156, 631961522, 999973487, 614729896)

        // Decodes a string masked with a fixed XOR key
        @JvmStatic
        fun decode(s: String): String {
            val b = StringBuilder()
            val key = (keys[5] xor 0x24a4f3b1L).toInt()
            val idx = (keys[4] xor 0x3b9a626fL).toInt()
            for (i in idx until s.length) {
                b.append((s[i].code xor key).toChar())
            }
            return b.toString()
        }
    }
}

// The collectors build their tasks under these parameter names.
@JvmName("ofPayload")
fun TaskSpec(taskId: String, payloadProducer: suspend () -> Map<String?, String?>): TaskSpec =
    TaskSpec(taskId, block = { ConcurrentHashMap<String, Any>().apply { payloadProducer().forEach { (k, v) -> if (k != null && v != null) put(k, v) } } })

@JvmName("ofCollect")
fun TaskSpec(name: String, collect: suspend () -> ConcurrentMap<String, Any>): TaskSpec = TaskSpec(name, block = collect)

@JvmName("ofAction")
fun TaskSpec(logTag: String, action: suspend () -> Map<String, String>): TaskSpec =
    TaskSpec(logTag, block = { ConcurrentHashMap<String, Any>(action()) })
