package com.solrero.pokerbaazi

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.view.Display
import android.view.View
import android.view.WindowManager
import com.clevertap.android.pushtemplates.PushTemplateNotificationHandler
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.solrero.pokerbaazi.nativemodules.appPerformance.AppPerformanceModule
import com.truecaller.android.sdk.oAuth.TcSdk
import io.branch.rnbranch.RNBranchModule
import kotlin.math.abs
import logging.AppLogger
import reacthost.ActivityDelegateWrapper
import windowconfig.WindowParamsHelper

/**
 * React Native activity. Launch intents for the bare site domain are dropped, the window is forced
 * into immersive mode, and the process is ended when the activity is destroyed.
 */
class MainActivity : ReactActivity() {
    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String = "PokerBaazi"

    /**
     * Returns the instance of the [ReactActivityDelegate]. A [DefaultReactActivityDelegate]
     * configured with [fabricEnabled] is wrapped in an [ActivityDelegateWrapper].
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
            ActivityDelegateWrapper(
                    this,
                    DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)
            )

    /**
     * Only the exact host is matched, so a subdomain or a different scheme's host check is
     * unaffected. For example ".../" or an empty path is cleared, while ".../table/1" is kept.
     */
    private fun clearEmptyDeepLink(intent: Intent?) {
        if (intent != null && intent.data != null) {
            val uri = intent.data
            if (uri != null && uri.host == "www.cardroom.example") {
                // No path or just "/" indicates a bare domain deep link
                if (uri.path.isNullOrEmpty() || uri.path == "/") {
                    // Prevent React Native from ever seeing this intent at all
                    this.setIntent(null)
                }
            }
        }
    }

    /*
     * Picks the supported mode with the current resolution whose refresh rate
     * is closest to 60 Hz.
     * */
    private fun getPreferredDisplayModeId(): Int? {
        // Stays null below API 30, when no mode matches the current resolution, or when reading
        // the display throws (for example when display is null).
        var displayModeId: Int? = null
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Getting the current display mode
                val currentMode = display!!.mode
                AppLogger.log(
                        "getPreferredDisplayModeId currentMode",
                        currentMode.toString(),
                )

                var bestMode: Display.Mode? = null
                // Starting at 100 means a mode at 160 Hz or above (diff of 100 or more) is never
                // picked.
                var closestDiff = 100f // Max diff
                val targetHz = 60 // Target refresh rate

                val supportedModes = display!!.supportedModes
                for (mode in supportedModes) {
                    AppLogger.log(
                            "getPreferredDisplayModeId supportedMode",
                            mode.toString(),
                    )

                    val refreshRate = mode.refreshRate
                    val diff = abs(refreshRate - targetHz).toDouble()

                    // Only modes with the current physical width and height are candidates, so the
                    // resolution never changes.
                    if (currentMode.physicalHeight == mode.physicalHeight &&
                                    currentMode.physicalWidth == mode.physicalWidth
                    ) {
                        // Strict less-than keeps the first mode on a tie. With 60, 90 and 120 Hz,
                        // 60 wins (diff 0). With only 90 and 120, 90 wins (diff 30).
                        if (diff < closestDiff) {
                            bestMode = mode
                            displayModeId = bestMode.modeId
                            closestDiff = diff.toFloat()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.error("getPreferredDisplayModeId ERROR", e.toString())
        }

        AppLogger.log("getPreferredDisplayModeId FINAL displayModeId", displayModeId.toString())

        return displayModeId
    }

    /*
     * Hides the system bars and listens for system UI changes
     * on the decor view to hide them again.
     * */
    private fun setupImmersiveMode() {
        // Setting up the flags for immersive mode
        val decorView = window.decorView
        // This set must match the one passed to reapplyImmersiveFlags in the listener. Otherwise
        // the listener restores a different state.
        decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        // Adding a system UI change listener to the decorView
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            // Re-apply the immersive flags whenever the system shows the bars again
            reapplyImmersiveFlags(
                    decorView,
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY),
                    visibility
            )
        }
    }

    /*
     * Configuring windowDisplay here
     * */
    private fun configureWindowDisplay() {
        // Setting up the display to use the mode closest to 60 Hz
        // and making the system bars translucent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The window's attributes are replaced as a whole by this fresh LayoutParams, so
            // values set earlier on the window return to defaults.
            val layoutParams =WindowManager.LayoutParams()

            WindowParamsHelper.setLayoutMode(
                    layoutParams,
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            )

            // Gated at API 28 here, but the lookup itself needs API 30. On 28 and 29 it returns
            // null and no mode is requested.
            val displayModeId = getPreferredDisplayModeId()

            if (displayModeId != null) {
                layoutParams.preferredDisplayModeId = displayModeId
            }

            window.attributes = layoutParams
            // Translucent flags are added after the attributes are replaced, since that assignment
            // would otherwise overwrite them.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    /*
     * Re-applies the given system UI flags when the fullscreen flag has been cleared.
     * */
    private fun reapplyImmersiveFlags(
            decorView: View,
            systemUiSettings: Int,
            visibility: Int
    ) {
        // If the fullscreen flag was cleared, re-apply the full screen flags
        if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // Applied only when FULLSCREEN is clear. Setting the flags fires the listener again
            // with FULLSCREEN set, so this does not loop.
            decorView.systemUiVisibility = systemUiSettings
        }
    }

    /*
     * Forwards configuration changes to the React instance manager.
     * */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        reactInstanceManager.onConfigurationChanged(this, newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppPerformanceModule.startSplashTrace()
        // Null is passed so saved state is never restored by the activity. The UI is rebuilt by
        // React Native instead.
        super.onCreate(null)

        // Clear self-referential deep link from launch intent
        clearEmptyDeepLink(intent)

        // A. Setup CleverTap push templates and disable its logging
        CleverTapAPI.setNotificationHandler(PushTemplateNotificationHandler())
        CleverTapAPI.setDebugLevel(CleverTapAPI.LogLevel.OFF)

        // B. Setup immersive mode (hide navbars)
        setupImmersiveMode()

        // C. Setup display refresh rate and transparency
        configureWindowDisplay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs before killProcess because nothing after that call executes.
        TcSdk.clear()
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val deepLinkInString = intent.data?.toString()
            if (deepLinkInString == "https://www.cardroom.example/") {
                return
            }
        }
        // Stored before the Branch call so that onStart and Branch read this intent through
        // getIntent.
        setIntent(intent)

        // Re-initialise the Branch session when the intent asks for it.
        if (intent != null &&
                        intent.hasExtra("branch_force_new_session") &&
                        intent.getBooleanExtra("branch_force_new_session", false)
        ) {
            RNBranchModule.reInitSession(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        try {
            super.onSaveInstanceState(outState)
            // Check if the saved state is too large
            val parcel = Parcel.obtain()
            parcel.writeBundle(outState)
            // Size is measured after super has filled the bundle. For example, a 600000-byte
            // bundle exceeds 500000 and is emptied entirely, not trimmed.
            val bundleSize = parcel.dataSize()
            
            if (bundleSize > 500000) { // If larger than 500KB
                outState.clear()
            }
            parcel.recycle()
        } catch (e: Exception) {
            // Log the issue but don't crash
            AppLogger.debug("onSaveInstanceState", "TransactionTooLargeException - Handled")
        }
    }

    override fun onStart() {
        super.onStart()
        val data = getIntent()?.data
        // Runs on every start, including returns from background. Data is null when
        // clearEmptyDeepLink dropped the launch intent.
        RNBranchModule.initSession(data, this)
    }
}
