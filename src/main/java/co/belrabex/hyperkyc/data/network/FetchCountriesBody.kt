package co.belrabex.hyperkyc.data.network

import android.app.Application
import android.os.Build
import android.util.Log
import co.belrabex.hyperkyc.data.models.KycCountry
import co.belrabex.hyperkyc.utils.extensions.ANON_CLASS_PATTERN
import co.belrabex.hyperkyc.utils.extensions.isDebug
import co.belrabex.hyperkyc.utils.extensions.isRelease
import co.belrabex.hyperlogger.HyperLogger
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Failures are logged and then rethrown by getOrThrow, so callers get the original exception.
 */
internal suspend fun CoroutineScope.fetchCountriesBody(cacheDir: File, countriesJson: String?): List<KycCountry> {
    return kotlin.runCatching {
        HyperLogger
            .getInstance()
            .log(
                HyperLogger.Level.DEBUG,
                "${callerTag()} - fetchCountries() called with cacheDir = $cacheDir, countriesJson = $countriesJson "
            )
        if (!isRelease()) {
            val packageName = packageName()
            // Logcat output needs a debug build whose package contains co.belrabex, so an
            // unresolved, empty package name skips it.
            if (isDebug() && packageName.contains("co.belrabex")) {
                Log.d(
                    "${callerTag()}",
                    "fetchCountries() called with cacheDir = $cacheDir, countriesJson = $countriesJson "
                )
            }
        }
        // Prefer the prefetched result; fall back to the API when there is none
        var kycCountries: List<KycCountry>? = null
        // Awaiting suspends until the prefetch finishes, and an exception it throws is caught by
        // runCatching like an API failure.
        NetworkRepo.prefetchCountriesDeferred?.let { kycCountries = it.await() }
        // A null prefetch result also falls through to the API call.
        kycCountries ?: NetworkRepo.callCountriesFetchAPI(cacheDir, countriesJson = countriesJson)
    }.onFailure {
        HyperLogger
            .getInstance()
            .log(
                HyperLogger.Level.ERROR,
                "${callerTag()} - fetchCountries() failed ${it.localizedMessage?.let { "\n$it" } ?: ""}"
            )
        val packageName = packageName()
        if (isDebug() && packageName.contains("co.belrabex")) {
            Log.e(
                "${callerTag()}",
                "fetchCountries() failed ${it.localizedMessage?.let { "\n$it" } ?: ""}"
            )
        }

    }.getOrThrow()
}

// Builds a log tag from the calling class name, without anonymous class suffixes and within the pre-O tag length limit
@Suppress("NOTHING_TO_INLINE")
private inline fun CoroutineScope.callerTag(): String {
    // Because this function is inlined, the first frame of the new Throwable belongs to the
    // calling function, not to callerTag.
    var tag = Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
        ?: javaClass.canonicalName
        ?: "N/A"
    val matcher = ANON_CLASS_PATTERN.matcher(tag)
    if (matcher.find()) {
        tag = matcher.replaceAll("")
    }
    return if (tag.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) tag.substring(0, 23) else tag
}

// Package name of the host application, or an empty string when it cannot be resolved
private fun packageName(): String =
    runCatching {
        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null) as Application)
            .packageName
    }.getOrDefault("")
