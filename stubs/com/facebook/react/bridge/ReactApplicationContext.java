// Stand-in for React Native's ReactApplicationContext: holds the native modules by name, the
// current activity, the activity event listeners and the JavaScript event emitter.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No JavaScript engine is behind it: modules sit in a map keyed by getName(), so a later module
 * with the same name replaces an earlier one.
 */
public class ReactApplicationContext extends ContextWrapper {
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final List<ActivityEventListener> listeners = new CopyOnWriteArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter();
    private Activity currentActivity;

    public ReactApplicationContext(Context base) {
        super(base.getApplicationContext() != null ? base.getApplicationContext() : base);
    }

    public void registerModules(List<NativeModule> list) {
        for (NativeModule module : list) modules.put(module.getName(), module);
    }

    public NativeModule getNativeModule(String name) {
        return modules.get(name);
    }

    /** Calls a module's method as JavaScript does: only methods marked with ReactMethod. */
    public Object callMethod(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) throw new IllegalArgumentException("No native module " + moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName)
                    && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterCount() == args.length) {
                return method.invoke(module, args);
            }
        }
        throw new IllegalArgumentException(moduleName + "." + methodName + " is not a ReactMethod");
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        listeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener l : listeners) l.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener l : listeners) l.onNewIntent(intent);
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> type) {
        // Returns the one device-event emitter whatever type is asked for, so asking for another
        // type fails at the caller's cast; React Native gives a proxy for each JavaScript module
        // interface.
        return (T) emitter;
    }
}
