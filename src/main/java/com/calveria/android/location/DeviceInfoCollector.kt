package com.calveria.android.location

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Debug
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager

import com.calveria.android.internal.DeviceProbe
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import com.calveria.android.logging.ErrorReporter
import com.calveria.android.shieldsignature.ShieldSignatureGenerator

import java.net.NetworkInterface
import java.util.Collections
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlin.math.pow
import kotlin.math.sqrt

import org.json.JSONObject

abstract class DeviceInfoCollector(
    private val appContext: Context,
    private val dataSource: LocationTracker,
    name: String,
    val nativeUtils: NativeUtils,
) {
    private var proxyDetected = false
    private var logTag: String = DeviceInfoCollector::class.java.simpleName

    fun collectDeviceInfo(): List<TaskSpec> {
        if (!NativeLoader.isNativeAvailable()) {
            return emptyList()
        }

        val taskList =
            listOf(
                TaskSpec(
                    logTag = "$logTag",
                    action = {
                        val data = ConcurrentHashMap<String, String>()
                        data[nativeUtils.getKeyValue("")] = getNetworkInfoJson(context)
                        data
                    },
                ),
                TaskSpec(
                    logTag = "$logTag",
                    action = {
                        val data = ConcurrentHashMap<String, String>()
                        data[nativeUtils.getKeyValue("")] =
                            TextUtils.join("", listEnabledServices(context))
                        data[nativeUtils.getKeyValue("")] =
                            TextUtils.join("", listInstalledServices(context))
                        data
                    },
                ),
                TaskSpec(
                    logTag = "$logTag",
                    action = {
                        val data = ConcurrentHashMap<String, String>()
                        data[nativeUtils.getKeyValue("")] = getRunningTaskNames(context)
                        data
                    },
                ),
                TaskSpec(
                    logTag = "$logTag",
                    action = {
                        val data = ConcurrentHashMap<String, String>()
                        val admins = getDeviceAdminPair(context)
                        data[nativeUtils.getKeyValue("")] = admins.first
                        data[nativeUtils.getKeyValue("")] = admins.second
                        data
                    },
                ),
                TaskSpec(
                    logTag = "$logTag",
                    action = {
                        val data = ConcurrentHashMap<String, String>()
                        data[nativeUtils.getKeyValue("")] =
                            buildStickyIntentInfo(context)
                        data
                    },
                ),
                TaskSpec(
                    logTag = "$logTag",
                    action = {
                        val data = ConcurrentHashMap<String, String>()
                        data[nativeUtils.getKeyValue("")] =
                            buildTimestamp()
                        data[nativeUtils.getKeyValue("")] =
                            buildSummary(this, context)
                        data[nativeUtils.getKeyValue("")] =
                            isGlobalSettingEnabled(context).toString()
                        data[nativeUtils.getKeyValue("")] =
                            getFontScale(context)
                        data[nativeUtils.getKeyValue("")] = ""
                        data[nativeUtils.getKeyValue("")] =
                            Locale.getDefault().displayLanguage
                        data[nativeUtils.getKeyValue("")] = collectFontNames()
                        data[nativeUtils.getKeyValue("")] = Build.VERSION.RELEASE
                        data[nativeUtils.getKeyValue("")] =
                            collectDisplayInfo()
                        data[nativeUtils.getKeyValue("")] =
                            getSystemProperty(this)
                        data[nativeUtils.getKeyValue("")] =
                            getTimezoneOffsetHours(this)
                        val ntpResult = ShieldSignatureGenerator.getNTPTime()
                        if (ntpResult.isNTP()) {
                            data[nativeUtils.getKeyValue("")] =
                                ntpResult.getTimestamp().toString()
                        }
                        data[nativeUtils.getKeyValue("")] =
                            System.currentTimeMillis().toString()
                        data
                    },
                ),
            )

        return taskList
    }

    private fun collectFontNames(): String {
        var names = decryptString("")
        try {
            val defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            val field = Typeface::class.java.getDeclaredField(decryptString(""))
            field.isAccessible = true
            val fontMap = field.get(defaultTypeface) as Map<String, *>
            for ((fontName, _) in fontMap) {
                names += "$fontName"
            }
        } catch (ex: Exception) {
            ErrorReporter.tag(logTag).logError(ex)
        }

        return if (names.isNotEmpty()) {
            names.substring(0, names.length - 1)
        } else {
            decryptString("")
        }
    }

    private fun collectDisplayInfo(): String {
        try {
            if (appContext == null) return decryptString("")

            val windowManager =
                DeviceProbe.getSystemServiceByName(
                    appContext,
                    decryptString(""),
                ) as WindowManager
            val display: Display = windowManager.defaultDisplay
            val metrics = DisplayMetrics()
            display.getRealMetrics(metrics)

            val realWidth = metrics.widthPixels
            val realHeight = metrics.heightPixels
            val densityDpi = metrics.densityDpi
            val xdpi = metrics.xdpi
            val ydpi = metrics.ydpi

            val precision =
                LocationSample(
                    realWidth,
                    realHeight,
                    densityDpi,
                    xdpi,
                    ydpi,
                )

            val orientation = appContext.resources.configuration.orientation
            val widthInches = precision.firstValue.toDouble() / precision.ratio.toDouble()
            val heightInches = precision.secondValue.toDouble() / precision.offset.toDouble()
            val diagonal = sqrt(widthInches.pow(2.0) + heightInches.pow(2.0))

            return precision.firstValue.toString() +
                "" +
                precision.secondValue.toString() +
                "" +
                diagonal.toString() +
                "" +
                precision.thirdValue.toString()
        } catch (ex: Exception) {
            ErrorReporter.tag(logTag).logError(ex)
            return decryptString("")
        }
    }

    private fun buildTimestamp(): String {
        try {
            val builder =
                StringBuilder()
            builder.append(nativeUtils.getKeyValue(decryptString("")))
                .append(SystemClock.elapsedRealtime())
            builder.append(nativeUtils.getKeyValue(decryptString("")))
                .append(SystemClock.uptimeMillis())
            return builder.toString()
        } catch (ex: Exception) {
            ErrorReporter.tag(logTag).logError(ex)
        }

        return decryptString("")
    }

    private fun buildStickyIntentInfo(context: Context): String {
        val data = JSONObject()
        try {
            val intent = context.registerReceiver(null, IntentFilter(decryptString("")))
            intent?.let {
                data.put(decryptString(""), it.getIntExtra(decryptString(""), -1).toString())
                data.put(decryptString(""), it.getIntExtra(decryptString(""), -1).toString())
                data.put(decryptString(""), it.getIntExtra(decryptString(""), -1).toString())

                val amount =
                    it.getIntExtra(
                        decryptString(""),
                        -1,
                    )
                val maximum =
                    it.getIntExtra(
                        decryptString(""),
                        -1,
                    )
                data.put(decryptString(""), amount.toString())
                data.put(decryptString(""), maximum.toString())
                data.put(decryptString(""), ((amount.toFloat() / maximum) * 100).toString())
                data.put(decryptString(""), it.getBooleanExtra(decryptString(""), true).toString())
                data.put(decryptString(""), it.getStringExtra(decryptString("")))

                val extraValue =
                    it.getIntExtra(
                        decryptString(""),
                        -1,
                    )
                data.put(decryptString(""), extraValue.toString())

                var scaledValue =
                    it.getIntExtra(
                        decryptString(""),
                        -1,
                    )
                if (scaledValue < 1000) {
                    scaledValue *= 1000
                }
                data.put(decryptString(""), scaledValue.toString())
            }
        } catch (ex: Exception) {
            ErrorReporter.tag(logTag).logError(ex)
        }

        return data.toString()
    }

    private fun getNetworkInfoJson(context: Context): String {
        try {
            val json = JSONObject()
            json.put(nativeUtils.getKeyValue(decryptString("")), hasNetworkConnection(context).toString())
            json.put(nativeUtils.getKeyValue(decryptString("")), getNetworkInterfaceName())
            json.put(nativeUtils.getKeyValue(decryptString("")), isVpnActive(context).toString())
            return json.toString()
        } catch (ex: Exception) {
            ErrorReporter.tag(logTag).logError(ex)
        }

        return decryptString("")
    }

    private fun hasNetworkConnection(context: Context): Boolean {
        var vpnTransport = false
        var interfaceMatched = false

        // A failure in the transport check skips the interface scan
        try {
            if (DeviceProbe.isPermissionGranted(
                    context,
                    decryptString(""),
                )
            ) {
                val connectivityManager =
                    context.getSystemService(decryptString(""))
                        as? ConnectivityManager
                val activeNetwork = connectivityManager?.activeNetwork
                val networkCapabilities = connectivityManager?.getNetworkCapabilities(activeNetwork)
                vpnTransport =
                    networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
            }

            var interfaceName = decryptString("")
            for (networkInterface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp) {
                    interfaceName = networkInterface.name
                }
                if (interfaceName.contains(decryptString("")) ||
                    interfaceName.contains(decryptString("")) ||
                    interfaceName.contains(decryptString(""))
                ) {
                    interfaceMatched = true
                }
            }
        } catch (ex: Exception) {
            ErrorReporter.tag(logTag).logErrorMessage(ex, decryptString(""))
        }

        return vpnTransport || interfaceMatched
    }

    private fun isVpnActive(context: Context): Boolean {
        if (!DeviceProbe.hasSelfPermission(
                context,
                decryptString(""),
            ) &&
            !DeviceProbe.hasSelfPermission(
                context,
                decryptString(""),
            )
        ) {
            return proxyDetected
        }
        return if (DeviceProbe.isLocationEnabled(context)) {
            dataSource.isLocationMocked()
        } else {
            proxyDetected
        }
    }

    protected val context: Context get() = appContext

    companion object {
        // Simple XOR-based string decryption: each character is XORed with a fixed key and its index
        fun decryptString(input: String): String {
            val key = 10743 // XOR key

            val sb = StringBuilder()
            for (i in input.indices) {
                val char = input[i]
                val decryptedChar = (i % 65535) xor (char.code xor key)
                sb.append(decryptedChar.toChar())
            }
            return sb.toString()
        }

        private fun isDebuggerAttached(): Boolean {
            return try {
                Debug.isDebuggerConnected()
            } catch (e: Exception) {
                false
            }
        }

        private fun getNetworkInterfaceName(): String {
            var interfaceName = decryptString("")
            try {
                for (networkInterface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (networkInterface.isUp) {
                        interfaceName = networkInterface.name
                    }
                    if (interfaceName.contains(decryptString("")) ||
                        interfaceName.contains(
                            decryptString(""),
                        ) ||
                        interfaceName.contains(decryptString(""))
                    ) {
                        return interfaceName
                    }
                }
            } catch (e: Exception) {
                // Ignore
            }
            return decryptString("")
        }

        fun buildSummary(
            dataSource: DeviceInfoCollector,
            context: Context,
        ): String {
            val summary = StringBuilder(decryptString(""))
            summary.append(isDebuggable(context))
            summary.append(decryptString(""))
            summary.append(isDebuggerAttached())

            summary.append(decryptString(""))

            return summary.toString()
        }

        private fun isDebuggable(context: Context): Boolean {
            return try {
                val appInfo = context.applicationContext.applicationInfo
                (appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            } catch (e: Exception) {
                false
            }
        }

        private fun getFontScale(context: Context): String {
            return try {
                context.resources.configuration.fontScale.toString()
            } catch (ex: Exception) {
                decryptString("")
            }
        }

        private fun getDeviceAdminPair(context: Context): Pair<String, String> {
            var defaultPackages = decryptString("")
            var defaultClasses = decryptString("")

            var result = decryptString("") to decryptString("")
            try {
                val packages = mutableListOf<String>()
                val classes = mutableListOf<String>()
                val dpm = context.getSystemService(decryptString("")) as DevicePolicyManager
                val admins: List<ComponentName>? = dpm.activeAdmins

                admins?.forEach {
                    val packageName = it.packageName.replace(decryptString(""), decryptString(""))
                    val className = it.className.replace(decryptString(""), decryptString(""))
                    packages.add(packageName)
                    classes.add(className)
                }

                val packagesText =
                    if (!packages.isEmpty()) {
                        TextUtils.join(decryptString(""), packages)
                    } else {
                        defaultPackages
                    }

                val classesText =
                    if (!classes.isEmpty()) {
                        TextUtils.join(decryptString(""), classes)
                    } else {
                        defaultClasses
                    }

                result = packagesText to classesText
            } catch (ex: Exception) {
                ErrorReporter.defaultLogger().logError(ex)
            }

            return result
        }

        private fun isGlobalSettingEnabled(context: Context): Boolean {
            return try {
                Settings.Global.getInt(
                    context.contentResolver,
                    decryptString(""),
                ) == 1
            } catch (e: Exception) {
                false
            }
        }

        @Suppress("DEPRECATION")
        fun getRunningTaskNames(context: Context): String {
            var names = ""
            try {
                val tasks = mutableListOf<String>()
                val activityManger = context.getSystemService(decryptString("")) as ActivityManager

                for (task in activityManger.getRunningTasks(Int.MAX_VALUE)) {
                    val task = task.baseActivity?.toShortString() + ":" + task.numRunning
                    tasks.add(task)
                }
                names = TextUtils.join(decryptString(""), tasks)
            } catch (ignored: Throwable) {
                names = decryptString("")
            }
            return names
        }

        private fun listEnabledServices(context: Context): List<String> {
            val names = mutableListOf<String>()
            try {
                val manager =
                    context.getSystemService(decryptString(""))
                        as AccessibilityManager
                val services =
                    manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)

                for (service in services) {
                    val serviceInfo = service.resolveInfo.serviceInfo
                    val isSystemApp =
                        (serviceInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                    if (!isSystemApp) {
                        val packageName = serviceInfo.packageName.replace(decryptString(""), decryptString(""))
                        names.add(packageName)
                    }
                }
            } catch (ex: Exception) {
                ErrorReporter.defaultLogger().logError(ex)
            }
            return names
        }

        private fun listInstalledServices(context: Context): List<String> {
            val names = mutableListOf<String>()
            try {
                val manager =
                    context.getSystemService(decryptString(""))
                        as AccessibilityManager
                val services =
                    manager.getInstalledAccessibilityServiceList()

                for (service in services) {
                    val serviceInfo = service.resolveInfo.serviceInfo
                    val isSystemApp =
                        (serviceInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                    if (!isSystemApp) {
                        val packageName = serviceInfo.packageName.replace(decryptString(""), decryptString(""))
                        names.add(packageName)
                    }
                }
            } catch (ex: Exception) {
                ErrorReporter.defaultLogger().logError(ex)
            }
            return names
        }

        fun getSystemProperty(dataSource: DeviceInfoCollector): String {
            return System.getProperty(decryptString("")) ?: ""
        }

        fun getTimezoneOffsetHours(dataSource: DeviceInfoCollector): String {
            val cal = GregorianCalendar()
            val offset = cal.timeZone.rawOffset
            val hours = TimeUnit.HOURS.convert(offset.toLong(), TimeUnit.MILLISECONDS)
            return hours.toString()
        }
    }
}
