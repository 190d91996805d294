package co.belrabex.hyperkyc

import android.app.Application
import android.os.Looper
import co.belrabex.hyperkyc.data.network.NetworkRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kycserver.KycServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The KYC server stand-in, named in the manifest's meta-data as a host app would. */
object KycTestSupport {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun startServer(): KycServer = KycServer().start().also { pointAt(it.url()) }

    fun pointAt(url: String) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString(NetworkRepo.BASE_URL_KEY, url)
        NetworkRepo.prefetchWorkflowConfigDeferred = null
        NetworkRepo.prefetchTextConfigDeferred = null
        NetworkRepo.prefetchCountriesDeferred = null
        NetworkRepo.prefetchDefaultRemoteConfigDeferred = null
        NetworkRepo.prefetchUIConfigDeferred = null
    }

    /** Runs the main looper until [done] holds (work on other threads posts back to it). */
    fun pumpUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Runs a suspending call off the main thread while the main looper runs. */
    fun <T> runPumping(block: suspend CoroutineScope.() -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async(block = block)
        pumpUntil { job.isCompleted }
        @Suppress("OPT_IN_USAGE")
        return job.getCompleted()
    }
}
