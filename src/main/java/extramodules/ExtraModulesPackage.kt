package extramodules

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.solrero.pokerbaazi.nativemodules.truecaller.TrueCallerAuthModule

/** Registers the native modules that have no package of their own: the sign-in module. */
class ExtraModulesPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(TrueCallerAuthModule(reactContext))
}
