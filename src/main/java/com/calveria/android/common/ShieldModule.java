package com.calveria.android.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/** The SDK's settings: the server URL and the module (app) name. */
public final class ShieldModule {
    public interface ContextListener {
        void onContext(HashMap<String, Object> params);
    }

    private final String url;
    private final String moduleName;

    public ShieldModule(String url, String moduleName) {
        this.url = url;
        this.moduleName = moduleName;
    }

    public String getUrl() {
        return url;
    }

    public String getModuleName() {
        return moduleName;
    }

    /** Hands the listener what the activity tells of the screen it shows. */
    public void getContext(WeakReference<Activity> activityRef, ContextListener listener) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("screen", activity.getClass().getName());
        params.put("title", String.valueOf(activity.getTitle()));
        listener.onContext(params);
    }
}
