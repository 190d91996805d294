package com.calveria.android.location

import com.calveria.android.encoding.DigestEncoder
import iw.h3_2

internal class TimedFetch (private val key: String, private val config: DigestEncoder) {

    suspend fun run(): String? {
        return try {
            h3_2.c(8000L) { FetchAction(key, config).run() } as String?
        } catch (e: Exception) {
            ""
        }
    }
}
