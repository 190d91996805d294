/*
 * Sets up the app process for React Native. It builds the host with its bridge packages, turns
 * CleverTap notification-click payloads into React maps for the notification emitter, and runs SDK
 * setup at launch. reactNativeHost is built once, from an anonymous host wrapped in
 * NativeHostWrapper, while reactHost is derived from it on every read. onCreate sets the order of
 * setup: CleverTap lifecycle registration, base setup, the performance trace, SoLoader, CleverTap
 * and Branch, the SDK initializer, then LifecycleDispatcher. Configuration changes reach
 * LifecycleDispatcher only after the platform has handled them.
 */
package com.solrero.pokerbaazi

import android.content.res.Configuration
import android.util.Log
import base.BaseApplication
import com.solrero.pokerbaazi.nativemodules.appPerformance.AppPerformanceModule
import com.solrero.pokerbaazi.nativemodules.appPerformance.AppPerformancePackage
import com.solrero.pokerbaazi.nativemodules.appUtil.AppUtilPackage
import com.solrero.pokerbaazi.nativemodules.config.ConfigPackage
import com.solrero.pokerbaazi.nativemodules.haptikChatbot.HaptikChatbotPackage
import com.solrero.pokerbaazi.nativemodules.utils.UtilsPackage
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader
import extramodules.ExtraModulesPackage
import io.branch.rnbranch.RNBranchModule
import notification.NotificationEmitter
import notification.NotificationPackage
import org.json.JSONObject
import packageinfo.PackageInfoPackage
import reacthost.LifecycleDispatcher
import reacthost.NativeHostWrapper
import sdkinit.SdkInitializer

class MainApplication : BaseApplication(), ReactApplication, CTPushNotificationListener {

    /*
     * Builds the React host from the application context and the native host.
     * */
    override val reactHost: ReactHost
        get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

    /*
     * Here we are returning new instance of reactNativeHost and also adding custom packages
     * that can be used by our reactNative.
     * */
    override val reactNativeHost: ReactNativeHost =
            NativeHostWrapper(
                    this,
                    object : DefaultReactNativeHost(this) {
                        // Developer support is off for every build type, whatever the build config
                        // says.
                        override fun getUseDeveloperSupport(): Boolean {
                            return false
                        }

                        // Hermes is on for this host while the new architecture flag below stays
                        // off.
                        override val isHermesEnabled: Boolean = true

                        override val isNewArchEnabled: Boolean = false

                        override fun getJSMainModuleName(): String = "index"

                        // Autolinked packages from PackageList come first, then the app's own
                        // packages are added in this order; PackageInfoPackage receives the
                        // application's package name.
                        override fun getPackages(): List<ReactPackage> =
                                PackageList(this)
                                        .packages
                                        .apply {
                                            add(ConfigPackage())
                                            add(UtilsPackage())
                                            add(NotificationPackage())
                                            add(ExtraModulesPackage())
                                            add(HaptikChatbotPackage())
                                            add(AppUtilPackage())
                                            add(AppPerformancePackage())
                                            add(
                                                    PackageInfoPackage(
                                                            this@MainApplication
                                                                    .getPackageName()
                                                    )
                                            )
                                        }
                    }
            )

    /**
     * Flattens a CleverTap payload into a React map of strings. A null payload gives an empty map,
     * and every value is turned into text with toString, so {"id": 7, "tab": "lobby"} becomes
     * {"id": "7", "tab": "lobby"}.
     */
    private fun toWritableMap(value: Map<String, Any>?): WritableMap {
        val jsonObject = if (value != null) JSONObject(value) else JSONObject()
        val dataMap = Arguments.createMap()

        for (key in jsonObject.keys()) {
            var finalKey: String? = null
            var finalValue: String? = null
            // A key whose value cannot be read is logged and left out, and the rest of the map is
            // still built.
            try {
                finalKey = key
                finalValue = jsonObject[key].toString()
            } catch (e: Throwable) {
                val errMessage = e.localizedMessage
                if (errMessage != null) Log.e(logTag, errMessage)
            }
            if (finalKey != null && finalValue != null) {
                dataMap.putString(finalKey, finalValue)
            }
        }
        return dataMap
    }

    /**
     * CleverTap calls this when a notification is tapped, and the converted payload goes to
     * JavaScript through the NotificationEmitter singleton.
     */
    override fun onNotificationClickedPayloadReceived(deepLinkData: HashMap<String, Any>?) {
        NotificationEmitter.getInstance().emit(toWritableMap(deepLinkData))
    }

    /**
     * Only toWritableMap reads this, and it runs after construction, so declaring it below the
     * host does no harm.
     */
    private val logTag = this::class.java.simpleName

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LifecycleDispatcher.onConfigurationChanged(this, newConfig)
    }

    override fun onCreate() {
        // Registered before super.onCreate() so that CleverTap's activity callbacks are in place
        // before BaseApplication's own setup runs.
        ActivityLifecycleCallback.register(this)
        super.onCreate()
        AppPerformanceModule.startAppLoadTrace()
        // SoLoader is set up with native exopackage off, ahead of the CleverTap, Branch and SDK
        // setup that follows.
        SoLoader.init(this, false)

        // CleverTap setup
        val instance = CleverTapAPI.u0(this)
        // If no instance comes back, the push listener and the Branch metadata are skipped, but
        // Branch and the SDK initializer below still run.
        if (instance != null) {
            instance.K2()
            instance.setCTPushNotificationListener(this)
            // Pass the CleverTap attribution id on to Branch
            RNBranchModule.setRequestMetadata(
                "\$clevertap_attribution_id",
                instance.m0()
            )
        }
        // After clevertap setup is finished we setup Branch for deepLink.
        RNBranchModule.getAutoInstance(this)
        val sdkInitializer = SdkInitializer.getInstance()
        // initialize runs before activate on the same singleton, and both get false.
        sdkInitializer.initialize(this, false)
        sdkInitializer.activate(this, false)

        LifecycleDispatcher.onApplicationCreate(this)
    }
}
