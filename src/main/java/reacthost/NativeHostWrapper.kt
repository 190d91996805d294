package reacthost

import android.app.Application
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

/** A ReactNativeHost that takes its settings and packages from the host it wraps. */
class NativeHostWrapper(application: Application, private val host: ReactNativeHost) :
    ReactNativeHost(application) {
    override fun getUseDeveloperSupport(): Boolean = host.useDeveloperSupport

    override fun getPackages(): List<ReactPackage> = host.packages

    override fun getJSMainModuleName(): String = host.jsMainModuleName
}
