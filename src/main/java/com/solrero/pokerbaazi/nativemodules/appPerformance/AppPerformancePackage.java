/*
 * Exposes AppPerformanceModule to React Native JavaScript as a package containing that one module.
 */
package com.solrero.pokerbaazi.nativemodules.appPerformance;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.Collections;
import java.util.List;

/** Registers NativeModules.AppPerformance. */
public class AppPerformancePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module bound to the given context is built each time React asks.
        return Collections.singletonList(new AppPerformanceModule(reactContext));
    }
}
