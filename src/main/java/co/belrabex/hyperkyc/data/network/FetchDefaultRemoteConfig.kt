package co.belrabex.hyperkyc.data.network

import android.app.Application
import android.os.Build
import android.util.Log
import co.belrabex.hyperkyc.core.hv.models.HSDefaultRemoteConfig
import co.belrabex.hyperkyc.utils.extensions.ANON_CLASS_PATTERN
import co.belrabex.hyperkyc.utils.extensions.isDebug
import co.belrabex.hyperkyc.utils.extensions.isRelease
import co.belrabex.hyperlogger.HyperLogger
import java.io.File
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.fetchDefaultRemoteConfig(cacheDir: File, defaultRemoteConfigJson: String?): HSDefaultRemoteConfig {
    // Failures, including coroutine cancellation, are logged here and then rethrown by getOrThrow,
    // so callers still see the original exception.
    return runCatching {
        val message = "fetchDefaultRemoteConfig() called with cacheDir = $cacheDir"
        HyperLogger.getInstance().log(HyperLogger.Level.DEBUG, "${logTag()} - $message ")
        if (!isRelease()) {
            val packageName = initialPackageName()
            // Logcat echo is limited to debug builds of packages containing "co.belrabex".
            if (isDebug() && packageName.contains("co.belrabex")) {
                Log.println(Log.DEBUG, logTag(), "$message ")
            }
        }
        // Reuses the prefetch started earlier when there is one; otherwise the config is fetched
        // directly.
        NetworkRepo.prefetchDefaultRemoteConfigDeferred?.await()
            ?: NetworkRepo.callDefaultRemoteConfigFetchAPI(cacheDir, defaultRemoteConfigJson = defaultRemoteConfigJson)
    }.onFailure { e ->
        val details = e.localizedMessage?.let { "\n$it" } ?: ""
        HyperLogger.getInstance().log(HyperLogger.Level.ERROR, "${logTag()} - fetchDefaultRemoteConfig() failed $details")
        val packageName = initialPackageName()
        if (isDebug() && packageName.contains("co.belrabex")) {
            Log.println(Log.ERROR, logTag(), "fetchDefaultRemoteConfig() failed $details")
        }
    }.getOrThrow()
}

// Inlined so that the first stack frame is the calling function, whose class name becomes the tag.
@Suppress("NOTHING_TO_INLINE")
private inline fun CoroutineScope.logTag(): String {
    var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
        ?: javaClass.canonicalName
        ?: "N/A"
    val matcher = ANON_CLASS_PATTERN.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    // Log tags are limited to 23 characters before API 26
    return if (tag.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) tag.substring(0, 23) else tag
}

/**
 * Reads the package name through reflection. Any failure yields an empty string, which fails the
 * "co.belrabex" check and keeps logcat output off.
 */
private fun initialPackageName(): String = runCatching {
    (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null) as Application).packageName
}.getOrDefault("")
