package reacthost

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.ReactApplication
import logging.AppLogger

/** Passes the application's own lifecycle events on to the React Native host. */
object LifecycleDispatcher {
    private const val TAG = "LifecycleDispatcher"

    @JvmStatic
    fun onApplicationCreate(application: Application) {
        AppLogger.log(TAG, "onApplicationCreate")
    }

    /** Forwarded to the React instance once it exists. */
    @JvmStatic
    fun onConfigurationChanged(application: Application, newConfig: Configuration) {
        val host = (application as? ReactApplication)?.reactNativeHost ?: return
        if (host.hasInstance()) {
            host.reactInstanceManager.onConfigurationChanged(application, newConfig)
        }
    }
}
