package sdkinit

import android.app.Application
import android.content.pm.PackageManager
import app.core.InsightsManager
import com.calveria.android.Shield
import com.calveria.android.common.ShieldModule
import logging.AppLogger

/** The app's SDK set-up point: MainApplication initializes and then activates it at start. */
class SdkInitializer private constructor() {
    fun initialize(application: Application, debug: Boolean) {
        val meta = application.packageManager
            .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA).metaData
        // The engagement SDK starts with the key and server URL the manifest's meta-data give.
        val key = meta?.getString("insights.API_KEY")
        val url = meta?.getString("insights.BASE_URL")
        if (key != null && url != null) InsightsManager.initialize(application, key, url)
        AppLogger.log(TAG, "initialize")
        startShield(application, meta?.getString(SHIELD_URL) ?: return)
    }

    /** Starts the device-risk SDK with the server URL from the manifest's meta-data. */
    private fun startShield(application: Application, url: String) {
        try {
            Shield.init(application, ShieldModule(url, application.packageName))
        } catch (e: Exception) {
            AppLogger.log(TAG, "device-risk SDK not started: $e")
        }
    }

    fun activate(application: Application, debug: Boolean) {
        AppLogger.log(TAG, "activate")
    }

    companion object {
        private const val TAG = "SdkInitializer"
        private const val SHIELD_URL = "com.calveria.android.SERVER_URL"
        private val instance = SdkInitializer()

        @JvmStatic
        fun getInstance(): SdkInitializer = instance
    }
}
