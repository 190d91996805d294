// Stand-in for React Native's ReactInstanceManager: creates every package's native modules in
// one ReactApplicationContext and passes activity events on to the modules' listeners.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;
    private Configuration lastConfiguration;

    /**
     * Unlike React Native, which builds its context in the background, this stub makes every
     * package's native modules at once, in the constructor.
     */
    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            reactContext.registerModules(reactPackage.createNativeModules(reactContext));
        }
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    public void onHostResume(Activity activity) {
        reactContext.setCurrentActivity(activity);
    }

    /**
     * Does nothing here, while React Native also tells lifecycle listeners about the pause.
     */
    public void onHostPause(Activity activity) {}

    public void onHostDestroy(Activity activity) {
        if (reactContext.getCurrentActivity() == activity) reactContext.setCurrentActivity(null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        reactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        reactContext.onNewIntent(intent);
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
        lastConfiguration = newConfig;
        Log.i("ReactNative", "configuration changed: " + newConfig);
    }

    public Configuration getLastConfiguration() {
        return lastConfiguration;
    }
}
