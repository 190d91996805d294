package co.belrabex.hyperkyc.data.network

import android.app.Application
import android.os.Build
import android.util.Log
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import co.belrabex.hyperkyc.utils.FormWebViewDriver
import co.belrabex.hyperkyc.utils.extensions.ANON_CLASS_PATTERN
import co.belrabex.hyperkyc.utils.extensions.isDebug
import co.belrabex.hyperkyc.utils.extensions.isRelease
import co.belrabex.hyperlogger.HyperLogger
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.prefetchWorkflowConfig(
    appId: String, workflowId: String, cacheDir: File
): WorkflowConfig? {
    logD(
        "prefetchWorkflowConfig() called with: appId = $appId, workflowId = $workflowId, cacheDir = $cacheDir"
    )
    return runCatching {
        NetworkRepo.callWorkflowConfigFetchAPI(appId, workflowId, cacheDir, 3600)
    }.onFailure {
        // Cancellation goes on as it is. Any other failure clears the shared workflow config and
        // returns null, so callers see no config instead of one left from an earlier fetch.
        if (it is CancellationException) throw it
        FormWebViewDriver.jsonConfigStore.workflowConfig = null
        logD("prefetchWorkflowConfig() failed")
    }.getOrNull()
}

/**
 * Logs [message] at debug level to HyperLogger and, in non-release debug builds
 * running inside a co.belrabex package, also to logcat.
 */
private inline fun Any?.logD(message: String?) {
    HyperLogger.getInstance().log(HyperLogger.Level.DEBUG, "${logTag()} - ${message ?: "null "} ")
    if (!isRelease()) {
        // If the reflective lookup fails, the empty fallback never contains co.belrabex, so
        // nothing goes to logcat.
        val packageName = runCatching {
            (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
                .invoke(null) as Application).packageName
        }.getOrDefault("")
        if (isDebug() && packageName.contains("co.belrabex")) {
            Log.println(Log.DEBUG, logTag(), "${message ?: "null "} ")
        }
    }
}

// Tag from the calling class name without anonymous-class suffixes, capped at 23 chars before API 26.
private inline fun Any?.logTag(): String {
    // Because this function is inline, the new Throwable's top frame belongs to the calling class,
    // not to logTag.
    var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
        ?: this?.javaClass?.canonicalName ?: "N/A"
    val matcher = ANON_CLASS_PATTERN.matcher(tag)
    if (matcher.find()) tag = matcher.replaceAll("")
    return if (tag.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) tag.substring(0, 23) else tag
}
