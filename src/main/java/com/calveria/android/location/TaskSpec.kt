package com.calveria.android.location

import iw.d1_2
import iw.j0_2
import java.util.concurrent.ConcurrentMap

data class TaskSpec(
    val name: String,
    val id: Long = 1697284523L xor 0x652aaf4bL,
    val scope: j0_2 = d1_2.b(),
    val block: suspend () -> ConcurrentMap<String, Any>
) {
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
