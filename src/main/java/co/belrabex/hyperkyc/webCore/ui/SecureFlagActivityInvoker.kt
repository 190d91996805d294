/*
 * Applies the secure flag to an activity through a function object that takes an Activity, and
 * does nothing when built with secure = false. Each call logs a debug line through HyperLogger,
 * may echo that line to logcat, and then calls makeSecure. Both logs take their tag from logTag.
 */
package co.belrabex.hyperkyc.webCore.ui

import android.app.Activity
import android.app.Application
import android.os.Build
import android.util.Log

import co.belrabex.hyperkyc.utils.extensions.ANON_CLASS_PATTERN
import co.belrabex.hyperkyc.utils.extensions.isDebug
import co.belrabex.hyperkyc.utils.extensions.isRelease
import co.belrabex.hyperkyc.utils.extensions.makeSecure
import co.belrabex.hyperlogger.HyperLogger

import kotlinx.coroutines.CoroutineScope

private class SecureFlagActivityInvoker(
    private val secure: Boolean,
    private val scope: CoroutineScope?,
) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        if (!secure) return
        val message = "setupSecureCheck() setting secure flag for ${activity.localClassName}"
        HyperLogger.getInstance().log(
            HyperLogger.Level.DEBUG,
            "${logTag()} - $message "
        )
        // Release builds skip both the reflective package lookup and the logcat echo. If the
        // reflection fails, the package name is empty, which suppresses the echo.
        if (!isRelease()) {
            val packageName = runCatching {
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication")
                    .invoke(null) as Application
                application.packageName
            }.getOrDefault("")
            // Logcat output only for debug builds whose package contains co.belrabex.
            if (isDebug() && packageName.contains("co.belrabex")) {
                Log.println(Log.DEBUG, logTag(), "$message ")
            }
        }
        activity.makeSecure()
    }

    // Tag from the calling class name; Android limits tags to 23 characters before API 26
    private fun logTag(): String {
        // The first stack frame belongs to this method, so the tag is normally
        // SecureFlagActivityInvoker (25 characters), which is cut to SecureFlagActivityInvok
        // before API 26. The scope name and N/A are used only when the trace is empty.
        var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: scope?.javaClass?.canonicalName
            ?: "N/A"
        val matcher = ANON_CLASS_PATTERN.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            tag = tag.substring(0, 23)
        }
        return tag
    }
}
