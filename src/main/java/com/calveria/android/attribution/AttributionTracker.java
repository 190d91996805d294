/*
 * Public contract of the attribution component. Callers initialise it with an Application and a
 * ShieldModule, switch enabling, logging and debug on or off, and send events, attributes and
 * attribution or config requests. resume and pause follow the app lifecycle. Results arrive later
 * through ShieldCallback.
 */
package com.calveria.android.attribution;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;

import com.calveria.android.ShieldCallback;
import com.calveria.android.common.ShieldModule;
import com.calveria.android.events.SignatureListener;
import com.calveria.android.internal.JsonFlattener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public interface AttributionTracker {
    void setEnabled(boolean enabled, ShieldCallback<Boolean> callback);

    void setLogging(boolean logging);

    void trackWithCallback(String eventName, HashMap<String, String> attributes, ShieldCallback<Boolean> callback);

    void track(String eventName, HashMap<String, String> attributes);

    /**
     * Attribution and config requests pass the callback a pair of a JsonFlattener and the raw
     * JSONObject.
     */
    void requestAttribution(String url, HashMap<String, String> attributes, ShieldCallback<Pair<JsonFlattener, JSONObject>> callback);

    void requestConfig(String url, HashMap<String, String> attributes, ShieldCallback<Pair<JsonFlattener, JSONObject>> callback);

    void sendAttributes(String eventName, HashMap<String, String> attributes, ShieldCallback<Boolean> callback);

    void isEnabled(ShieldCallback<Boolean> callback);

    void resume();

    void pause();

    void setReferrer(String referrer);

    void setListener(SignatureListener listener);

    void setDebug(boolean debug);

    void init(Application application, ShieldModule module);

    void checkStatus(ShieldCallback<Boolean> callback, String device);

    void start();

    /**
     * The activity is passed weakly so that tracking does not extend its lifetime.
     */
    void trackActivity( WeakReference<Activity> activity, ShieldModule module, String eventName);
}
