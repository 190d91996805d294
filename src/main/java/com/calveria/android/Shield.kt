/*
 * Wires the device-risk SDK together and keeps one live instance of it. init stops any earlier
 * instance, builds a new one and starts it. Starting registers the three broadcast receivers,
 * starts call-state and security monitoring, and queues a first device signature. Network work
 * runs on a shared pool of four threads, which fills the shared CacheRecord from the collectors
 * and posts the result through one ConfigLoader. stop undoes start's registrations and shuts the
 * pool down, after which the pool rejects new tasks.
 */
package com.calveria.android

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build
import android.telephony.PhoneStateListener
import android.util.Log
import com.calveria.android.attribution.AttributionManager
import com.calveria.android.attribution.AttributionTracker
import com.calveria.android.attribution.ParamsFetcher
import com.calveria.android.common.ShieldModule
import com.calveria.android.detection.RootDetector
import com.calveria.android.diskspace.IdProvider
import com.calveria.android.diskspace.StunClient
import com.calveria.android.encoding.DigestEncoder
import com.calveria.android.events.ActionReceiver
import com.calveria.android.events.CallStateListener
import com.calveria.android.events.IntentReceiver
import com.calveria.android.events.SignatureListener
import com.calveria.android.events.SignatureReceiver
import com.calveria.android.internal.Insights
import com.calveria.android.internal.InternalLogger
import com.calveria.android.internal.NativeUtils
import com.calveria.android.internal.PhoneStateMonitor
import com.calveria.android.location.CacheRecord
import com.calveria.android.location.DataCollector
import com.calveria.android.location.FusedLocationProvider
import com.calveria.android.location.JsonCollector
import com.calveria.android.location.LocationTracker
import com.calveria.android.location.NativeBackedTask
import com.calveria.android.location.SecurityMonitor
import com.calveria.android.logging.ErrorReporter
import com.calveria.android.request.AuthRequest
import com.calveria.android.request.ConfigLoader
import com.calveria.android.request.JsonRequest
import com.calveria.android.request.ReportRequest
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executors

/** The device-risk SDK's facade: set up once with init, then reached with getInstance. */
class Shield private constructor(private val context: Context, private val module: ShieldModule) : SignatureListener {
    /**
     * The same pool runs signature sends, reports, the config loader's work and the attribution
     * manager's calls. At most four tasks run at once, and the rest wait in the queue.
     */
    private val executor = Executors.newFixedThreadPool(4)
    private val nativeUtils = NativeUtils()
    private val loader = ConfigLoader(executor)
    /**
     * The fetcher loads parameters from url + "/params" and keeps them in the private preferences
     * file named by PREFS. The same fetcher goes to the attribution manager, which loads
     * parameters before each tracked event.
     */
    private val params = ParamsFetcher(
        AuthRequest(module.url + "/params", module.moduleName, "", false, InternalLogger.forLevel(LOG_LEVEL), ""),
        loader, context.getSharedPreferences(PREFS, Context.MODE_PRIVATE), false
    )
    private val attribution = AttributionManager(executor, nativeUtils, loader, params)
    /**
     * One STUN client feeds both the location provider's network entries and getNetworkAddress.
     */
    private val stunClient = StunClient()
    private val deviceData = FusedLocationProvider(context, nativeUtils, stunClient)
    private val dataCollector = DataCollector(IdProvider(context), nativeUtils)
    private val securityMonitor = SecurityMonitor(nativeUtils)
    private val rootDetector = RootDetector(nativeUtils)
    /**
     * Each receiver is given this instance as its SignatureListener. start registers all three
     * receivers and stop unregisters them.
     */
    private val receivers = listOf(ActionReceiver(this), IntentReceiver(this), SignatureReceiver(this))
    /**
     * This single thread is handed to the phone-state monitor on start and again on stop.
     */
    private val callExecutor = Executors.newSingleThreadExecutor()

    /** Follows the device's location; a change of its mock flag re-sends the signature. */
    val locationTracker = LocationTracker(context, true, nativeUtils)
    /**
     * The collectors share this record, so sendDeviceSignature locks on it while it fills and
     * reads it.
     */
    private val record = CacheRecord(locationTracker)
    private val deviceInfo = NativeBackedTask(context, module.moduleName, nativeUtils, record)

    /** The last call state heard (TelephonyManager.CALL_STATE_*), -1 before any. */
    @Volatile
    var callState = -1
        private set
    private val callStateListener = CallStateListener { state -> callState = state }
    @Suppress("DEPRECATION")
    private val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            callState = state
        }
    }

    /**
     * attribution.init stores the module that its requests read for the server URL, so it runs
     * before anything else here. setListener makes this instance the target of shouldSendSignature
     * calls.
     */
    private fun start(application: Application) {
        attribution.init(application, module)
        attribution.setListener(this)
        for (receiver in receivers) {
            val filter = IntentFilter(receiverAction(receiver))
            // From API 33 the flag keeps other apps' broadcasts out of these receivers. Older
            // versions lack the flag and take the two-argument call.
            if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            else context.registerReceiver(receiver, filter)
        }
        // If call-state monitoring fails to start, the error is reported and the rest of start
        // still runs.
        try {
            PhoneStateMonitor.startMonitoring(context, callStateListener, phoneStateListener, callExecutor)
        } catch (e: Exception) {
            ErrorReporter.getInstance().report(e)
        }
        securityMonitor.startMonitoring(this)
        // The first signature is queued as soon as setup ends, with an empty reason.
        sendDeviceSignature("")
    }

    /**
     * Each receiver's action string comes from its own class's decodeString. Any receiver that is
     * neither an ActionReceiver nor an IntentReceiver gets SignatureReceiver's action.
     */
    private fun receiverAction(receiver: Any): String = when (receiver) {
        is ActionReceiver -> ActionReceiver.decodeString("")
        is IntentReceiver -> IntentReceiver.decodeString("")
        else -> SignatureReceiver.decodeString("")
    }

    /** Collects the device signature and sends it to the server, on the SDK's threads. */
    fun sendDeviceSignature(reason: String) {
        // The caller never waits, because the work runs on the pool. Any exception is reported
        // there rather than thrown.
        executor.execute {
            try {
                // The lock covers both filling record.tasks and the JsonCollector pass over it, so
                // two sends in flight cannot mix their tasks. runBlocking holds this pool thread,
                // and the lock, until the collection ends.
                val entries = synchronized(record) { // one collection at a time: the record is shared
                    record.tasks = deviceInfo.collectDeviceInfo() + deviceData.collectEntries() +
                        deviceData.collectNetworkInfo() + dataCollector.collectEntries() +
                        locationTracker.collectLocationInfo() + securityMonitor.createTasks()
                    runBlocking { JsonCollector(record, deviceData).collect() }
                }
                val request = JsonRequest(module.url + "/signature", module.moduleName,
                    InternalLogger.forLevel(LOG_LEVEL), DigestEncoder(), module.moduleName, module.moduleName)
                // The collected entries are copied into a new HashMap before they reach the
                // request.
                request.setParams(HashMap<String, Any>(entries))
                loader.send(request)
                // The outcome is logged with the request's valid flag and error, whether or not
                // the send succeeded.
                ErrorReporter.getInstance().log("signature sent $reason", request.valid, request.error)
            } catch (e: Exception) {
                ErrorReporter.getInstance().report(e)
            }
        }
    }

    /**
     * Every call queues a complete new collection and send, not a resend of the last one.
     */
    override fun shouldSendSignature() {
        sendDeviceSignature("")
    }

    fun getAttribution(): AttributionTracker = attribution

    /** Fetches the remote parameters and saves them. */
    fun fetchParams(callback: ShieldCallback<Map<String, String>>) = params.loadParams(callback)

    /** Runs the root and hook checks; a JSON report of each flag. */
    fun checkRoot(): String = rootDetector.fetchValue() as String

    fun renderCaptcha(text: String): Bitmap = Insights.renderCaptcha(text)

    /** The address the STUN server sees: JSON with port, IPv4 and IPv6. */
    fun getNetworkAddress(): String = stunClient.toJson().toString()

    /** Sends a report (PUT) to the server. */
    fun sendReport(fallback: Boolean) {
        // Runs on the pool, and the caller gets no result back.
        executor.execute {
            val request = ReportRequest(module.url + "/report", module.moduleName, module.moduleName)
            request.setFallback(fallback)
            loader.send(request)
        }
    }

    /**
     * Each teardown step has its own try, so one failure does not skip the others. shutdown lets
     * queued tasks finish but refuses new ones.
     */
    fun stop() {
        for (receiver in receivers) {
            try { context.unregisterReceiver(receiver) } catch (ignored: Exception) {}
        }
        try {
            PhoneStateMonitor.stopMonitoring(context, callExecutor, phoneStateListener)
        } catch (ignored: Exception) {}
        try { securityMonitor.cancelJob() } catch (ignored: Exception) {}
        executor.shutdown()
    }

    companion object {
        private const val PREFS = "calveria_params"

        /** The SDK's log level (android.util.Log levels). */
        @JvmField
        var LOG_LEVEL = Log.WARN

        @Volatile
        private var instance: Shield? = null

        @JvmStatic
        fun init(application: Application, module: ShieldModule): Shield {
            // A repeated init first stops the earlier instance, so its receivers and monitors do
            // not stay registered next to the new ones.
            instance?.stop()
            val shield = Shield(application, module)
            // instance is assigned before start runs, so code reached from start that calls
            // getInstance finds the new object.
            instance = shield
            shield.start(application)
            return shield
        }

        /**
         * Throws until init has run at least once.
         */
        @JvmStatic
        fun getInstance(): Shield = instance ?: throw IllegalStateException("Shield.init has not been called")
    }
}
