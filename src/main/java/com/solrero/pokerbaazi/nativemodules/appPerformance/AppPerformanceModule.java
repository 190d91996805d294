/*
 * Exposes startup timing to React Native as the AppPerformance module, using Firebase Trace
 * objects obtained from PerformanceMonitor. Each start method creates a named trace, starts it and
 * stores it in a static field, so starts and stops need not go through the same instance. Stopping
 * before starting hits a null field; the exception is caught and printed.
 */
package com.solrero.pokerbaazi.nativemodules.appPerformance;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.firebase.perf.metrics.Trace;

import perf.PerformanceMonitor;

public class AppPerformanceModule extends  ReactContextBaseJavaModule{
    private final ReactApplicationContext appContext;
    private static Trace appInitTrace, appLoadTrace, splashTrace;

    @Override
    public String getName() {
        return "AppPerformance";
    }

    AppPerformanceModule(ReactApplicationContext context) {
        super(context);
        appContext = context;
    }

    @ReactMethod
    public static void startAppInitTrace() {
        // Calling this again replaces the stored trace, and the earlier trace can no longer be
        // stopped.
        appInitTrace = PerformanceMonitor.getInstance().newTrace("APP_INIT_TIME");
        appInitTrace.start();
    }

    /**
     * This has no ReactMethod annotation, so only Java code can call it; the same holds for
     * startSplashTrace.
     */
    public static void startAppLoadTrace() {
        appLoadTrace = PerformanceMonitor.getInstance().newTrace("APP_LOAD_TIME");
        appLoadTrace.start();
    }

    public static void startSplashTrace() {
        splashTrace = PerformanceMonitor.getInstance().newTrace("SPLASH_LOAD_TIME");
        splashTrace.start();
    }

    @ReactMethod
    public void stopAppInitTrace() {
        try { appInitTrace.stop(); } catch (Exception e) { e.printStackTrace(); }
    }

    @ReactMethod
    public void stopAppLoadTrace() {
        try { appLoadTrace.stop(); } catch (Exception e) { e.printStackTrace(); }
    }

    @ReactMethod
    public void stopSplashTrace() {
        try { splashTrace.stop(); } catch (Exception e) { e.printStackTrace(); }
    }
}
