/*
 * Starts a background polling loop, only when the root detector reports monitoring enabled, that
 * calls nativeUtils.listenForFrida every seven seconds and, once it returns true with native code
 * available, notifies the listener and stops. createTasks builds a single TaskSpec whose collector
 * maps a native-derived key to the detector's fetched value. The job field is set by
 * startMonitoring and cancelled by cancelJob or by the loop itself.
 */
package com.calveria.android.location

import com.calveria.android.detection.RootDetector
import com.calveria.android.events.SignatureListener
import com.calveria.android.internal.Insights
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SecurityMonitor(private val nativeUtils: NativeUtils) {

    private lateinit var job: Job
    private val detector = RootDetector(nativeUtils)

    private val exceptionHandler = CoroutineExceptionHandler { _, _ ->
        // Exceptions thrown by the monitoring coroutine are ignored
    }

    companion object {
        private val tag: String = SecurityMonitor::class.java.simpleName

        @JvmStatic
        fun decodeString(value: String): String {
            val sb = StringBuilder()
            for (idx in value.indices) {
                // Each character is stored XOR-masked with 0x67E7
                sb.append((value[idx].code xor 0x67E7).toChar())
            }
            return sb.toString()
        }
    }

    private suspend fun fetchKeyValueAsync(): String {
        return try {
            // A non-String result throws ClassCastException, which this catch also handles,
            // returning the fallback instead.
            detector.fetchValue() as String
        } catch (e: Exception) {
            decodeString("")
        }
    }

    fun cancelJob() {
        // job is lateinit and assigned only when monitoring was enabled, so without this check
        // cancelling would throw UninitializedPropertyAccessException.
        if (::job.isInitialized) job.cancel()
    }

    fun createTasks(): List<TaskSpec> {
        // Without the native library, no tasks are offered at all.
        if (!NativeLoader.isNativeAvailable()) return emptyList()
        return listOf(
            TaskSpec(
                tag + '1',
                collect = {
                    ConcurrentHashMap<String, Any>().apply {
                        this[nativeUtils.getKeyValue(decodeString("❻➼⺜⻕儿皨"))] =
                            fetchKeyValueAsync()
                    }
                }
            )
        )
    }

    fun startMonitoring(listener: SignatureListener?) {
        if (detector.isMonitoringEnabled()) {
            val scope = CoroutineScope(
                Insights.NamedThreadPool(1, decodeString("丝商串杔睯ꚾꛙ⋓")).asCoroutineDispatcher() + exceptionHandler
            )

            job = scope.launch {
                // The first check runs after 7 s, then again at 14 s, 21 s and so on until
                // cancelled.
                retryWithDelay(7000L, 7000L) {
                    if (
                        NativeLoader.isNativeAvailable() && nativeUtils.listenForFrida()
                    ) {
                        listener?.shouldSendSignature()
                        // The job cancels itself; the following delay throws
                        // CancellationException, ending the loop. A null listener skips the
                        // notification but still stops polling.
                        job.cancel()
                    }
                }
            }
        }
    }

    private suspend fun retryWithDelay(
        initialDelay: Long, delayMillis: Long, callback: suspend () -> Unit
    ) {
        // The loop never exits on its own, so these suspending delays are where cancellation takes
        // effect.
        delay(initialDelay)

        while (true) {
            callback()
            delay(delayMillis)
        }
    }
}
