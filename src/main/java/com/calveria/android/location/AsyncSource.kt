package com.calveria.android.location

import kotlinx.coroutines.CoroutineScope

/** Gives a block that collects entries within the given time. */
interface AsyncSource {
    fun collectTask(timeoutMillis: Long): suspend CoroutineScope.() -> Map<String, Any>
}
