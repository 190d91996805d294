package sdkinit

import android.app.Application
import logging.AppLogger

/** The app's SDK set-up point: MainApplication initializes and then activates it at start. */
class SdkInitializer private constructor() {
    var isInitialized = false
        private set
    var isActivated = false
        private set

    fun initialize(application: Application, debug: Boolean) {
        isInitialized = true
        AppLogger.log(TAG, "initialize")
    }

    fun activate(application: Application, debug: Boolean) {
        isActivated = true
        AppLogger.log(TAG, "activate")
    }

    companion object {
        private const val TAG = "SdkInitializer"
        private val instance = SdkInitializer()

        @JvmStatic
        fun getInstance(): SdkInitializer = instance
    }
}
