/*
 * Forwards any launch straight to HKBrowserActivity: it logs the onCreate call, hands this
 * activity's incoming data URI to a new intent, starts it and finishes itself. The call is always
 * sent to HyperLogger, and is also written to Logcat only when isRelease() is false.
 */
package co.belrabex.hyperkyc.ui

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import co.belrabex.hyperkyc.utils.extensions.ANON_CLASS_PATTERN
import co.belrabex.hyperkyc.utils.extensions.isDebug
import co.belrabex.hyperkyc.utils.extensions.isRelease
import co.belrabex.hyperlogger.HyperLogger

class HKRedirectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Log tag: caller's simple class name, without anonymous-class suffix, capped at 23 chars before API 26
        var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: HKRedirectionActivity::class.java.canonicalName
            ?: "N/A"
        // Every match of ANON_CLASS_PATTERN is removed from the tag, not just the first one found.
        val matcher = ANON_CLASS_PATTERN.matcher(tag)
        if (matcher.find()) {
            tag = matcher.replaceAll("")
        }
        if (tag.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            tag = tag.substring(0, 23)
        }
        HyperLogger.getInstance().log(
            HyperLogger.Level.DEBUG,
            "$tag - OnCreate() called with savedInstanceState : $savedInstanceState "
        )
        if (!isRelease()) {
            val appPackageName = runCatching {
                // Any failure here, such as a missing class or method or a failed cast, gives an
                // empty package name, so the Logcat branch is skipped.
                val application = Class.forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication")
                    .invoke(null) as Application
                application.packageName
            }.getOrElse { "" }
            // Logcat output happens only in debug builds whose package contains "co.belrabex".
            if (isDebug() && appPackageName.contains("co.belrabex")) {
                // This tag is built again in the same way as above, not taken from tag.
                var debugTag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                    ?: HKRedirectionActivity::class.java.canonicalName
                    ?: "N/A"
                val debugMatcher = ANON_CLASS_PATTERN.matcher(debugTag)
                if (debugMatcher.find()) {
                    debugTag = debugMatcher.replaceAll("")
                }
                if (debugTag.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    debugTag = debugTag.substring(0, 23)
                }
                Log.println(
                    Log.DEBUG,
                    debugTag,
                    "OnCreate() called with savedInstanceState : $savedInstanceState "
                )
            }
        }
        val browserIntent = Intent(this, HKBrowserActivity::class.java).apply {
            // The incoming URI is passed on unchanged, so a launch without data gives
            // HKBrowserActivity no data either.
            data = getIntent().data
            // With CLEAR_TOP and SINGLE_TOP together, an HKBrowserActivity already in the task
            // gets this intent through onNewIntent, and the activities above it are cleared.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        startActivity(browserIntent)
        // Finishing at once keeps this activity off the back stack.
        finish()
    }
}
