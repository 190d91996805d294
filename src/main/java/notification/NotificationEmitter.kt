package notification

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Sends push-click payloads to JavaScript as the "notificationClicked" event. Payloads that
 * arrive before the React context exists are kept and sent, in order, once the module is created.
 */
class NotificationEmitter private constructor() {
    private var reactContext: ReactApplicationContext? = null
    private val pending = ArrayList<WritableMap>()

    fun emit(payload: WritableMap) {
        val context = reactContext
        if (context == null) {
            pending.add(payload)
            return
        }
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(EVENT_NAME, payload)
    }

    internal fun attach(context: ReactApplicationContext) {
        reactContext = context
        val waiting = ArrayList(pending)
        pending.clear()
        waiting.forEach { emit(it) }
    }

    /** The module JavaScript subscribes through. */
    class Module(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
        init {
            getInstance().attach(context)
        }

        override fun getName(): String = "NotificationEmitter"
    }

    companion object {
        const val EVENT_NAME = "notificationClicked"
        private val instance = NotificationEmitter()

        @JvmStatic
        fun getInstance(): NotificationEmitter = instance
    }
}
