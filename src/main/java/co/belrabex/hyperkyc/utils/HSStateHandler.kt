/*
 * Persists one piece of SDK flow state at a time as a JSON file in one directory, so it can be
 * read back after the activity is destroyed and rebuilt. storeState writes a result or an
 * exception, but only when told the activity was destroyed. retrieveState reads whichever file is
 * present, clears the directory, and either returns the value or rethrows a stored exception.
 * storeUIConfig and retrieveUIConfig do the same for the UI config inside onIO. Every write and
 * every successful read first clears all files in dir, so result state and UI config replace each
 * other rather than coexisting.
 */
package co.belrabex.hyperkyc.utils

import android.os.Build
import android.util.Log
import co.belrabex.hyperkyc.core.hv.HSBridgeException
import co.belrabex.hyperkyc.core.hv.models.HSUIConfig
import co.belrabex.hyperkyc.utils.extensions.ANON_CLASS_PATTERN
import co.belrabex.hyperkyc.utils.extensions.isDebug
import co.belrabex.hyperkyc.utils.extensions.isRelease
import co.belrabex.hyperkyc.utils.extensions.onIO
import co.belrabex.hyperlogger.HyperLogger
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse
import com.google.gson.Gson
import java.io.File

/**
 * dir is shared by all four store and retrieve methods; the class never creates it, so writes into
 * a missing directory fail and are only logged.
 */
internal class HSStateHandler(@JvmField val dir: File) {

    /**
     * Written only through setActivityRecreated and read only through isActivityRecreated();
     * nothing else in this class acts on it.
     */
    private var isActivityRecreated = false
    /**
     * One instance serves every serialization and parse in this class.
     */
    val gson = Gson()

    /**
     * Deletes only the direct children of dir. listFiles returns null when dir is not a readable
     * directory, and then nothing happens. A child that is itself a non-empty directory stays,
     * since File.delete fails on it.
     */
    fun deleteStateDir() {
        if (dir.exists()) {
            dir.listFiles()?.forEach { it.delete() }
        }
    }

    fun isActivityRecreated(): Boolean = isActivityRecreated

    /**
     * fun to store result state, replacing every file in [dir]
     * */
    internal inline fun <reified T : Any> storeState(data: T, isActivityDestroyed: Boolean) {

        // Returns without writing while the activity is alive, so state is kept only for the
        // destroyed-and-recreated case.
        if (!isActivityDestroyed) {
            return
        }
        // An HSBridgeException is serialized as its own class even when T is wider. For example,
        // storeState<Throwable>(bridgeEx, true) hands HSBridgeException to gson, so its own fields
        // are kept.
        val isBridgeException = data is HSBridgeException
        val stateClass = if (isBridgeException) HSBridgeException::class.java else T::class.java
        val stateJson = gson.toJson(data, stateClass)
        // The file name records the kind of state, which retrieveState maps back to the class to
        // parse with: bridge exceptions, other throwables and any other result each get their own
        // name.
        val file = when {
            isBridgeException -> File(dir, "hs_bridge_exception_state.json")
            data is Throwable -> File(dir, "hs_exception_state.json")
            else -> File(dir, "hs_res_state.json")
        }
        // log tag: simple name of the calling class, cut to 23 chars below API 26
        val tag = (Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
            ?: HSStateHandler::class.java.canonicalName ?: "N/A")
            .let { name ->
                val matcher = ANON_CLASS_PATTERN.matcher(name)
                // Parts matched by ANON_CLASS_PATTERN are removed from the class name; a name with
                // no match is used unchanged.
                if (matcher.find()) matcher.replaceAll("") else name
            }
            .let { if (it.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) it.substring(0, 23) else it }
        // This logger entry is written on every call that gets past the destroyed check, in any
        // build type.
        HyperLogger.getInstance().log(
            HyperLogger.Level.DEBUG,
            "$tag - storeState() called for ${T::class.java.canonicalName} "
        )
        // Logcat output needs a non-release build, isDebug() and a package name containing the
        // SDK's own package prefix. The package name is read by reflection through the hidden
        // AppGlobals.getInitialApplication, and any failure there yields an empty string, which
        // fails the check.
        if (!isRelease()) {
            val appId = try {
                val appGlobalsClass = Class.forName("android.app.AppGlobals")
                val getInitialApplication = appGlobalsClass.getMethod("getInitialApplication")
                val application = getInitialApplication.invoke(null) as android.app.Application
                application.packageName
            } catch (ignored: Throwable) {
                ""
            }
            if (isDebug() && appId.contains("co.belrabex")) {
                Log.d(tag, "storeState() called for ${T::class.java.canonicalName} ")
            }
        }
        // Clearing first leaves at most one state file in dir, which retrieveState relies on when
        // it takes the first listed file. If the write fails after the delete, dir is left empty
        // and the failure is only logged, not thrown.
        runCatching {
            deleteStateDir()
            file.writeBytes(stateJson.toByteArray())
        }.onFailure { exception ->
            HyperLogger.getInstance().log(
                HyperLogger.Level.ERROR,
                "$tag - failed saving ${T::class.java.canonicalName} state json to file ${exception.localizedMessage?.let { "\n$it" } ?: ""}"
            )
            // The same package-name check as above, here gating the logcat error line.
            val appId = try {
                val appGlobalsClass = Class.forName("android.app.AppGlobals")
                val getInitialApplication =
                    appGlobalsClass.getMethod("getInitialApplication")
                val application = getInitialApplication.invoke(null) as android.app.Application
                application.packageName
            } catch (ignored: Throwable) {
                ""
            }
            if (isDebug() && appId.contains("co.belrabex")) {
                Log.e(
                    tag,
                    "failed saving ${T::class.java.canonicalName} state json to file ${exception.localizedMessage?.let { "\n$it" } ?: ""}"
                )
            }
        }
    }

    /**
     * fun to get the cached state stored by [storeState]
     * */
    internal inline fun <reified T> retrieveState(): T {
        // Takes the first listed file, which is the only one when writes went through this class.
        // Its name picks the class to parse with, and any other name, including the UI config
        // file, falls back to T. A missing or empty dir skips the whole block and ends at the
        // throw below.
        dir.listFiles()?.firstOrNull()?.takeIf { it.exists() }?.let { file ->
            val stateClazz: Class<*> = when (file.name) {
                "hs_bridge_exception_state.json" -> HSBridgeException::class.java
                "hs_exception_state.json" -> Throwable::class.java
                else -> T::class.java
            }
            // log tag: simple name of the calling class, cut to 23 chars below API 26
            val tag = (Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                ?: HSStateHandler::class.java.canonicalName ?: "N/A")
                .let { name ->
                    val matcher = ANON_CLASS_PATTERN.matcher(name)
                    if (matcher.find()) matcher.replaceAll("") else name
                }
                .let { if (it.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) it.substring(0, 23) else it }
            HyperLogger.getInstance().log(
                HyperLogger.Level.DEBUG,
                "$tag - retrieveState() called for ${stateClazz.canonicalName} "
            )
            if (!isRelease()) {
                val appId = try {
                    val appGlobalsClass = Class.forName("android.app.AppGlobals")
                    val getInitialApplication =
                        appGlobalsClass.getMethod("getInitialApplication")
                    val application = getInitialApplication.invoke(null) as android.app.Application
                    application.packageName
                } catch (ignored: Throwable) {
                    ""
                }
                if (isDebug() && appId.contains("co.belrabex")) {
                    Log.d(tag, "retrieveState() called for ${stateClazz.canonicalName} ")
                }
            }
            // Held outside runCatching so a parsed Throwable survives the block and can be
            // rethrown after it.
            var state: Any? = null
            runCatching {
                // The directory is cleared only after a successful parse. If readText or fromJson
                // throws, the file stays, the failure is logged, state stays null and execution
                // falls through to the low-memory throw.
                state = gson.fromJson(file.readText(), stateClazz)
                deleteStateDir()
                // This return exits retrieveState itself, which is allowed because runCatching is
                // inline. A Throwable instead continues past the block to be thrown.
                if (state !is Throwable) return state as T
            }.onFailure { ex ->
                HyperLogger.getInstance().log(
                    HyperLogger.Level.ERROR,
                    "$tag - unable to retrieve ${stateClazz.canonicalName} state json from file ${ex.localizedMessage?.let { "\n$it" } ?: ""}"
                )
                val appId = try {
                    val appGlobalsClass = Class.forName("android.app.AppGlobals")
                    val getInitialApplication =
                        appGlobalsClass.getMethod("getInitialApplication")
                    val application =
                        getInitialApplication.invoke(null) as android.app.Application
                    application.packageName
                } catch (ignored: Throwable) {
                    ""
                }
                if (isDebug() && appId.contains("co.belrabex")) {
                    Log.e(
                        tag,
                        "unable to retrieve ${stateClazz.canonicalName} state json from file ${ex.localizedMessage?.let { "\n$it" } ?: ""}"
                    )
                }
            }
            // a stored exception is rethrown to the caller
            (state as? Throwable)?.let { throw it }
        }
        // Reached when no file exists or parsing failed. The caller gets a bridge exception
        // carrying an HVError with the low-memory message and an empty HVResponse.
        throw HSBridgeException(HVError(117, "Workflow ended because of low memory"), HVResponse())
    }

    /**
     * fun used to store ui config
     * */
    internal suspend fun storeUIConfig(data: HSUIConfig): Result<Unit> =
        onIO {
            // Serialized before any file work. This file name is the only one retrieveUIConfig
            // looks for.
            val configJson = gson.toJson(data, HSUIConfig::class.java)
            val file = File(dir, "hk_ui_config.json")
            // log tag: simple name of the calling class, cut to 23 chars below API 26
            val tag = (Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                ?: javaClass.canonicalName ?: "N/A")
                .let { name ->
                    val matcher = ANON_CLASS_PATTERN.matcher(name)
                    if (matcher.find()) matcher.replaceAll("") else name
                }
                .let { if (it.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) it.substring(0, 23) else it }
            // As in the state methods, this entry is logged in every build, and logcat is gated by
            // the package-name check.
            HyperLogger.getInstance().log(HyperLogger.Level.DEBUG, "$tag - storeUIConfig() called ")
            if (!isRelease()) {
                val appId = try {
                    val appGlobalsClass = Class.forName("android.app.AppGlobals")
                    val getInitialApplication =
                        appGlobalsClass.getMethod("getInitialApplication")
                    val application = getInitialApplication.invoke(null) as android.app.Application
                    application.packageName
                } catch (ignored: Throwable) {
                    ""
                }
                if (isDebug() && appId.contains("co.belrabex")) {
                    Log.d(tag, "storeUIConfig() called ")
                }
            }
            // The Result of this runCatching, after onFailure has logged, is the method's return
            // value. A failed write therefore reaches the caller as a failure Result instead of an
            // exception. Clearing first also removes any stored result state.
            runCatching {
                deleteStateDir()
                file.writeBytes(configJson.toByteArray())
            }.onFailure {
                HyperLogger.getInstance().log(
                    HyperLogger.Level.ERROR,
                    "$tag - failed saving UI config to file ${it.localizedMessage?.let { "\n$it" } ?: ""}"
                )
                val appId = try {
                    val appGlobalsClass = Class.forName("android.app.AppGlobals")
                    val getInitialApplication =
                        appGlobalsClass.getMethod("getInitialApplication")
                    val application =
                        getInitialApplication.invoke(null) as android.app.Application
                    application.packageName
                } catch (ignored: Throwable) {
                    ""
                }
                if (isDebug() && appId.contains("co.belrabex")) {
                    Log.e(
                        tag,
                        "failed saving UI config to file ${it.localizedMessage?.let { "\n$it" } ?: ""}"
                    )
                }
            }
        }

    /**
     * fun used to get the hyperKyc ui config stored by [storeUIConfig]
     * */
    internal suspend fun retrieveUIConfig(): HSUIConfig =
        onIO {
            // A missing file throws "UI config file not found" without any logging.
            val file = File(dir, "hk_ui_config.json")
            if (file.exists()) {
                // log tag: simple name of the calling class, cut to 23 chars below API 26
                val tag = (Throwable().stackTrace.firstOrNull()?.className?.substringAfterLast('.')
                    ?: javaClass.canonicalName ?: "N/A")
                    .let { name ->
                        val matcher = ANON_CLASS_PATTERN.matcher(name)
                        if (matcher.find()) matcher.replaceAll("") else name
                    }
                    .let { if (it.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) it.substring(0, 23) else it }
                HyperLogger.getInstance().log(HyperLogger.Level.DEBUG, "$tag - retrieveUIConfig() called ")
                if (!isRelease()) {
                    val appId = try {
                        val appGlobalsClass = Class.forName("android.app.AppGlobals")
                        val getInitialApplication =
                            appGlobalsClass.getMethod("getInitialApplication")
                        val application = getInitialApplication.invoke(null) as android.app.Application
                        application.packageName
                    } catch (ignored: Throwable) {
                        ""
                    }
                    if (isDebug() && appId.contains("co.belrabex")) {
                        Log.d(tag, "retrieveUIConfig() called ")
                    }
                }
                // gson is the receiver, so fromJson here is gson.fromJson. The directory is
                // cleared only after a successful parse, so a stored config can be read back once;
                // a second call finds no file.
                gson.runCatching {
                    fromJson(file.readText(), HSUIConfig::class.java).also { deleteStateDir() }
                }.getOrElse { ex ->
                    HyperLogger.getInstance().log(
                        HyperLogger.Level.ERROR,
                        "$tag - unable to retrieve UI config from file ${ex.localizedMessage?.let { "\n$it" } ?: ""}"
                    )
                    val appId = try {
                        val appGlobalsClass = Class.forName("android.app.AppGlobals")
                        val getInitialApplication =
                            appGlobalsClass.getMethod("getInitialApplication")
                        val application =
                            getInitialApplication.invoke(null) as android.app.Application
                        application.packageName
                    } catch (ignored: Throwable) {
                        ""
                    }
                    if (isDebug() && appId.contains("co.belrabex")) {
                        Log.e(
                            tag,
                            "unable to retrieve UI config from file ${ex.localizedMessage?.let { "\n$it" } ?: ""}"
                        )
                    }
                    // A read or parse failure leaves the file in place. It surfaces as a generic
                    // Exception, so the original cause reaches only the logs.
                    throw Exception("Unable to retrieve UI config from file")
                }
            } else throw Exception("UI config file not found")
        }


    /**
     * The only writer of the flag returned by isActivityRecreated(); the class itself never calls
     * it.
     */
    fun setActivityRecreated(isActivityRecreated: Boolean) {
        this.isActivityRecreated = isActivityRecreated
    }

}
