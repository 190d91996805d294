package sdkinit

import android.app.Application
import android.content.pm.PackageManager
import app.core.InsightsManager
import logging.AppLogger

/** The app's SDK set-up point: MainApplication initializes and then activates it at start. */
class SdkInitializer private constructor() {
    var isInitialized = false
        private set
    var isActivated = false
        private set

    fun initialize(application: Application, debug: Boolean) {
        isInitialized = true
        // The engagement SDK starts with the key and server URL the manifest's meta-data give.
        val meta = application.packageManager
            .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA).metaData
        val key = meta?.getString("insights.API_KEY")
        val url = meta?.getString("insights.BASE_URL")
        if (key != null && url != null) InsightsManager.initialize(application, key, url)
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
