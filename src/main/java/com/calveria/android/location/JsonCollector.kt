package com.calveria.android.location

import com.calveria.android.logging.ErrorReporter
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext

internal class JsonCollector(private val result: AsyncSource, private val source: DeviceDataCollector) {

    suspend fun collect(): Map<String, String> {
        val entries = ConcurrentHashMap<String, String>()
        val collected = withContext(coroutineContext, result.collectTask(10000L))
        val json = JSONObject(collected.toMap())
        entries[source.nativeUtils.getKeyValue("")] = json.toString()

        val details: String = try {
            source.collectDetails(source.context)
        } catch (e: Exception) {
            ErrorReporter.getDefault().report(e)
            ""
        }
        entries[source.nativeUtils.getKeyValue("")] = details
        return entries
    }
}
