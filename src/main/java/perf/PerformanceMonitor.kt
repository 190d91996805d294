/*
 * Hands each caller a fresh Trace for the given name, always from the one shared instance that
 * getInstance returns.
 */
package perf

import com.google.firebase.perf.metrics.Trace

/** Hands out the app's performance traces. */
class PerformanceMonitor private constructor() {
    fun newTrace(name: String): Trace = Trace(name)

    companion object {
        private val instance = PerformanceMonitor()

        @JvmStatic
        fun getInstance(): PerformanceMonitor = instance
    }
}
