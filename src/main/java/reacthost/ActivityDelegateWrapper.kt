/*
 * Forwards the host and instance-manager getters, and the lifecycle, result and new-intent
 * callbacks it overrides, to the wrapped delegate. The superclass is built with the delegate's
 * main component name. Any call not overridden here runs ReactActivityDelegate's own code on the
 * wrapper rather than on the wrapped delegate.
 */
package reacthost

import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost

/** A ReactActivityDelegate that hands every call to the delegate it wraps. */
class ActivityDelegateWrapper(
    activity: ReactActivity,
    private val delegate: ReactActivityDelegate
) : ReactActivityDelegate(activity, delegate.mainComponentName) {
    override fun getReactNativeHost(): ReactNativeHost = delegate.reactNativeHost

    override fun getReactInstanceManager(): ReactInstanceManager = delegate.reactInstanceManager

    override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)

    override fun onResume() = delegate.onResume()

    override fun onPause() = delegate.onPause()

    override fun onDestroy() = delegate.onDestroy()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        delegate.onActivityResult(requestCode, resultCode, data)

    /**
     * Returns whatever the wrapped delegate decides, so the activity sees the delegate's handled
     * flag unchanged.
     */
    override fun onNewIntent(intent: Intent?): Boolean = delegate.onNewIntent(intent)
}
