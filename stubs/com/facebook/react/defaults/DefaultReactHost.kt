// Stand-in for React Native's DefaultReactHost: builds one ReactHost from the packages and the
// JavaScript entry of a ReactNativeHost.
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

object DefaultReactHost {
    private var reactHost: ReactHost? = null

    private class HostImpl(
        private val packages: List<ReactPackage>,
        private val jsMainModuleName: String
    ) : ReactHost {
        override fun getPackages(): List<ReactPackage> = packages

        override fun getJsMainModuleName(): String = jsMainModuleName
    }

    @JvmStatic
    fun getDefaultReactHost(context: Context, reactNativeHost: ReactNativeHost): ReactHost =
        reactHost ?: HostImpl(reactNativeHost.packages, reactNativeHost.jsMainModuleName)
            .also { reactHost = it }
}
