package com.calveria.android.location

import com.calveria.android.encoding.DigestEncoder
import kotlinx.coroutines.withTimeout

internal class TimedFetch (private val key: String, private val config: DigestEncoder) {

    suspend fun run(): String? {
        return try {
            withTimeout(8000L) { FetchAction(key, config).run() } as String?
        } catch (e: Exception) {
            ""
        }
    }
}
