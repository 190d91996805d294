/*
 * Runs one HTTP request with retries and reports the outcome as a Result instead of throwing.
 * customApiCall builds an OkHttp client whose connect, read, write and whole-call timeouts all
 * equal timeoutSeconds, builds the request once, and executes it through the Firebase Performance
 * wrapper until a call succeeds or the attempt limit is reached. Every log line goes to
 * HyperLogger with a tag taken from the stack trace or the scope, and logcat may also echo it to
 * Logcat.
 */
package co.belrabex.hyperkyc.data.network

import android.app.Application
import android.os.Build
import android.util.Log
import co.belrabex.hyperkyc.utils.extensions.ANON_CLASS_PATTERN
import co.belrabex.hyperkyc.utils.extensions.isDebug
import co.belrabex.hyperkyc.utils.extensions.isRelease
import co.belrabex.hyperlogger.HyperLogger
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory

/**
 * scope only feeds the log tag. Any throwable becomes a failed Result.
 */
internal suspend fun customApiCall(
    scope: CoroutineScope? = null,
    timeoutSeconds: Long,
    socketFactory: SocketFactory,
    url: String,
    headers: Map<String, String>,
    method: String,
    body: RequestBody,
    maxRetries: Int,
): Result<Response> {
    try {
        // Only header names are logged, their values may carry credentials
        logDebug(
            scope,
            "customApiCall() called with: url = $url, method = $method, headers = ${headers.keys}, body = $body, timeoutSeconds = $timeoutSeconds, socketFactory = $socketFactory, maxRetries: $maxRetries"
        )
        var attemptsCount = 0
        // retryOnConnectionFailure lets OkHttp retry some connection failures inside a single
        // attempt, on top of the loop below.
        val client = OkHttpClient.Builder()
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .socketFactory(socketFactory)
            .retryOnConnectionFailure(true)
            .build()
        // Built once and reused for every attempt through newCall. The method is uppercased, so
        // "post" is accepted.
        val request = Request.Builder()
            .url(url)
            .headers(headers.toHeaders())
            .method(method.uppercase(), body)
            .build()

        // The loop ends only through the return below.
        while (true) {
            attemptsCount++
            val result = runCatching {
                FirebasePerfOkHttpClient.execute(client.newCall(request))
            }
            // Attempts are capped at maxRetries + 1. With maxRetries = 2, the third failure is
            // returned as the failed Result. With 0, there is exactly one attempt.
            if (result.isSuccess || attemptsCount >= (maxRetries + 1)) {
                logDebug(
                    scope,
                    "customApiCall() finished with ${if (result.isSuccess) "success" else "failure"} for url = [$url] and attemptsCount = [$attemptsCount]",
                )
                return result
            }
            // Fixed one-second pause between attempts. It suspends the coroutine rather than
            // blocking the thread.
            delay(1000)
        }
    } catch (e: Throwable) {
        // Reached when setup throws, for example when Request.Builder rejects an invalid url.
        logError(scope, "customApiCall() onFailure() called with $e")
        return Result.failure(e)
    }
}

private inline fun logDebug(scope: CoroutineScope?, message: String) {
    HyperLogger.getInstance().log(HyperLogger.Level.DEBUG, "${scope.tag()} - $message ")
    // In release builds, debug messages stop at HyperLogger.
    if (isRelease()) return
    logcat(scope, Log.DEBUG, message)
}

private inline fun logError(scope: CoroutineScope?, message: String) {
    HyperLogger.getInstance().log(HyperLogger.Level.ERROR, "${scope.tag()} - $message ")
    // Errors reach Logcat in release builds as well
    logcat(scope, Log.ERROR, message)
}

// Writes to Logcat only for debug builds of the SDK's own apps
private inline fun logcat(scope: CoroutineScope?, priority: Int, message: String) {
    // Reads the running application's package name by reflection. If that fails, the fallback
    // keeps the contains check false, so nothing is written to Logcat.
    val packageName = runCatching {
        (Class.forName("android.app.AppGlobals").getMethod("getInitialApplication")
            .invoke(null) as Application).packageName
    }.getOrDefault("")
    if (isDebug() && packageName.contains("co.belrabex")) {
        Log.println(priority, scope.tag(), "$message ")
    }
}

private inline fun CoroutineScope?.tag(): String {
    // Because tag and its callers are inline, the top frame belongs to the function they were
    // inlined into. Its simple class name becomes the tag, and the scope's canonical name is used
    // only if the stack is empty.
    val tag = Throwable().stackTrace.firstOrNull()
        ?.let {
            val className = it.className
            className.substringAfterLast('.')
        }
        ?: this?.javaClass?.canonicalName
        ?: "N/A"
    return ANON_CLASS_PATTERN.matcher(tag).replaceAll("").let {
        // Before Android O, Logcat tags are limited to 23 characters, so a 30-character tag keeps
        // only its first 23.
        if (it.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            it.substring(0, 23)
        else it
    }
}
