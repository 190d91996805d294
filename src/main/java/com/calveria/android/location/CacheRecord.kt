/*
 * Runs its task list concurrently, each task in that task's own coroutine context, and merges the
 * maps the tasks return into the shared cache. collectTask clears the cache, bounds a run with a
 * timeout and hands back a copy.
 */
package com.calveria.android.location

import com.calveria.android.logging.ErrorReporter
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/** Runs the collectors' tasks, each on its own dispatcher, and keeps what they give. */
class CacheRecord(val tracker: LocationTracker) : AsyncMapCache(ConcurrentHashMap()), AsyncSource {
    @Volatile
    var tasks: List<TaskSpec> = emptyList()

    override suspend fun fetchEntries(): ConcurrentMap<String, Any> = coroutineScope {
        // Results are merged only after every task has finished, in list order. A task that throws
        // is logged under its name and adds nothing.
        tasks.map { task ->
            async(task.scope) {
                try {
                    task.block()
                } catch (e: Exception) {
                    ErrorReporter.forTag(task.name).report(e)
                    null
                }
            }
        }.awaitAll().forEach { entries -> if (entries != null) mergeEntries(entries) }
        cache
    }

    override fun collectTask(timeoutMillis: Long): suspend kotlinx.coroutines.CoroutineScope.() -> Map<String, Any> = {
        cache.clear()
        withTimeoutOrNull(timeoutMillis) { fetchEntries() }
        HashMap(cache)
    }
}
