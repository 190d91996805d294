// Stand-in for CleverTap's ActivityLifecycleCallback (the engagement service is not rebuilt).
package com.clevertap.android.sdk;

import android.app.Application;
import android.util.Log;

public class ActivityLifecycleCallback {
    public static synchronized void register(Application application) {
        Log.i("CleverTap", "ActivityLifecycleCallback.register");
    }
}
