/*
 * Sends attribution traffic to the module's server. Tracked events and screen attributes are
 * handed to the parameters loader as tasks. Config, attribution and status calls run directly on
 * the shared executor and answer through ShieldCallback on its threads. The module that init
 * stores supplies the base URL for each request built here, so init must run first. The enabled
 * flag is checked only by trackWithCallback and sendAttributes, which answer false without sending
 * anything when it is off.
 */
package com.calveria.android.attribution;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;

import com.calveria.android.Shield;
import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.common.ShieldModule;
import com.calveria.android.encoding.DigestEncoder;
import com.calveria.android.events.SignatureListener;
import com.calveria.android.internal.InternalLogger;
import com.calveria.android.internal.JsonFlattener;
import com.calveria.android.internal.NativeUtils;
import com.calveria.android.request.ApiRequest;
import com.calveria.android.request.BaseRequest;
import com.calveria.android.request.ConfigLoader;
import com.calveria.android.request.ConfigRequest;
import com.calveria.android.request.FailableRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/** Attribution: events, attributes and screens go to the server with the remote parameters fetched first. */
public final class AttributionManager implements AttributionTracker {
    /** The request that carries a screen's attributes. */
    static final class AttributionRequest extends BaseRequest {
        private String host;
        private String url;
        private String token;
        private HashMap<String, String> headers = new HashMap<>();
        private Map<String, Object> params = new HashMap<>();

        void setHost(String host) { this.host = host; }

        void setUrl(String url) { this.url = url; }

        void setToken(String token) { this.token = token; }

        void setHeaders(HashMap<String, String> headers) { this.headers = headers; }

        void setParams(Map<String, Object> params) { this.params = params; }

        @Override
        public String getEndpoint() { return url + "/attributes"; }

        @Override
        public HttpMethod getMethod() { return HttpMethod.POST; }

        @Override
        public BodyType getBodyType() { return BodyType.JSON; }

        /**
         * Starts from the stored headers, then buildHeaders' entries replace any with the same
         * key. A new map is built on each call, so the stored headers stay unchanged.
         */
        @Override
        public HashMap<String, String> getHeaders() {
            HashMap<String, String> all = new HashMap<>(headers);
            all.putAll(buildHeaders(host, token));
            return all;
        }

        @Override
        public Map<String, Object> getParams() { return params; }
    }

    final AttributionRequest attributionRequest = new AttributionRequest();
    final ExecutorService executor;
    private final NativeUtils nativeUtils;
    private ConfigLoader loader;
    private ShieldModule module;
    private ParamsLoader paramsLoader;
    private SignatureListener listener;
    /**
     * Starts as true, and only setEnabled changes it.
     */
    private boolean enabled = true;
    private boolean logging;
    private boolean debug;
    private boolean resumed;
    /**
     * performRequest adds this to each event body whenever it is not null.
     */
    private String referrer;

    public AttributionManager(ExecutorService executor, NativeUtils nativeUtils, ConfigLoader loader, ParamsLoader paramsLoader) {
        this.executor = executor;
        this.nativeUtils = nativeUtils;
        this.loader = loader;
        this.paramsLoader = paramsLoader;
    }

    @Override
    public void init(Application application, ShieldModule module) {
        this.module = module;
    }

    ConfigLoader getSender() {
        return loader;
    }

    /** Loads the remote parameters, then sends an event, as many times as retryOnFailure allows. */
    Object performRequest(String host, String token, boolean retryOnFailure, String contentType, String name,
                          HashMap params, ShieldCallback callback) {
        // retryOnFailure allows two attempts, otherwise one. The loop stops at the first attempt
        // with no error, so error ends as either null or the last attempt's failure.
        ShieldException error = null;
        for (int attempt = 0; attempt < (retryOnFailure ? 2 : 1); attempt++) {
            // Each attempt builds a fresh request, so a retry carries nothing over from the failed
            // one.
            FailableRequest request = new FailableRequest(module.getUrl() + "/events", host, token);
            HashMap<String, Object> body = new HashMap<>();
            // The caller's params go in first, so "event" and "referrer" overwrite any keys of the
            // same name; for example params {event=x} with name "open" sends event=open.
            if (params != null) body.putAll(params);
            body.put("event", name);
            if (referrer != null) body.put("referrer", referrer);
            request.setParams(body);
            loader.send(request);
            error = request.getError();
            if (error == null) break;
        }
        // A null callback is accepted. Otherwise the callback hears onSuccess(true) or the final
        // error.
        if (callback != null) {
            if (error == null) callback.onSuccess(true);
            else callback.onFailure(error);
        }
        // Always returns null, so the outcome is reported only through the callback.
        return null;
    }

    @Override
    public void setEnabled(boolean enabled, ShieldCallback<Boolean> callback) {
        // The new value applies from the next trackWithCallback or sendAttributes call. The
        // callback hears it at once, on the caller's thread.
        this.enabled = enabled;
        if (callback != null) callback.onSuccess(enabled);
    }

    @Override
    public void setLogging(boolean logging) { this.logging = logging; }

    @Override
    public void trackWithCallback(String eventName, HashMap<String, String> attributes, ShieldCallback<Boolean> callback) {
        if (!enabled) {
            if (callback != null) callback.onSuccess(false);
            return;
        }
        // Nothing is sent here. The event becomes a TrackRequestTask, wrapped in a ResultCallback
        // and handed to the parameters loader.
        paramsLoader.loadParams(new ResultCallback(this, new TrackRequestTask(this, callback, eventName, attributes)));
    }

    @Override
    public void track(String eventName, HashMap<String, String> attributes) {
        // Behaves like trackWithCallback with a null callback, so the outcome goes unreported.
        trackWithCallback(eventName, attributes, null);
    }

    @Override
    public void sendAttributes(String eventName, HashMap<String, String> attributes, ShieldCallback<Boolean> callback) {
        if (!enabled) {
            if (callback != null) callback.onSuccess(false);
            return;
        }
        // Same gate and hand-off as trackWithCallback, but the task is an AttributionRequestTask.
        paramsLoader.loadParams(new ResultCallback(this, new AttributionRequestTask(this, callback, eventName, attributes)));
    }

    @Override
    public void requestAttribution(String url, HashMap<String, String> attributes, ShieldCallback<Pair<JsonFlattener, JSONObject>> callback) {
        sendConfig("/attribution", url, attributes, callback);
    }

    @Override
    public void requestConfig(String url, HashMap<String, String> attributes, ShieldCallback<Pair<JsonFlattener, JSONObject>> callback) {
        sendConfig("/config", url, attributes, callback);
    }

    /**
     * requestAttribution and requestConfig differ only in path. url is the caller's value set on
     * the request, separate from the module's base URL. The callback must not be null, because
     * both branches call it without a check.
     */
    private void sendConfig(String path, String url, HashMap<String, String> attributes, ShieldCallback<Pair<JsonFlattener, JSONObject>> callback) {
        executor.execute(() -> {
            ConfigRequest request = new ConfigRequest(module.getUrl() + path, module.getModuleName(), module.getModuleName(),
                    InternalLogger.forLevel(Shield.LOG_LEVEL), new DigestEncoder(), nativeUtils, "");
            request.setUrl(url);
            request.setParams(new HashMap<String, Object>(attributes));
            loader.send(request);
            // An error takes precedence. Only a request without one yields the config flags and
            // the response data as a pair.
            if (request.getError() != null) callback.onFailure(request.getError());
            else callback.onSuccess(new Pair<>(request.getConfig(), request.getData()));
        });
    }

    @Override
    public void isEnabled(ShieldCallback<Boolean> callback) {
        // Answers at once, on the caller's thread.
        callback.onSuccess(enabled);
    }

    /**
     * resume and start both set resumed, and pause clears it.
     */
    @Override
    public void resume() { resumed = true; }

    @Override
    public void pause() { resumed = false; }

    @Override
    public void setReferrer(String referrer) { this.referrer = referrer; }

    @Override
    public void setListener(SignatureListener listener) { this.listener = listener; }

    @Override
    public void setDebug(boolean debug) { this.debug = debug; }

    /** Asks the server whether this device is known. */
    @Override
    public void checkStatus(ShieldCallback<Boolean> callback, String device) {
        // Runs on the executor. device appears both in the URL path and as the request's second
        // argument.
        executor.execute(() -> {
            ApiRequest request = new ApiRequest(module.getUrl() + "/status/" + device, device, module.getModuleName());
            loader.send(request);
            if (request.error != null) {
                callback.onFailure(request.error);
                return;
            }
            try {
                // The response must be a JSON object with a boolean "known": {"known":true} gives
                // onSuccess(true). A body that is not JSON, or lacks the key, lands in the catch
                // and is reported as an unexpected error.
                callback.onSuccess(new JSONObject(request.getResponse()).getBoolean("known"));
            } catch (Exception e) {
                callback.onFailure(ShieldException.unexpectedError(e));
            }
        });
    }

    @Override
    public void start() { resumed = true; }

    @Override
    public void trackActivity(WeakReference<Activity> activity, ShieldModule module, String eventName) {
        // Unlike trackWithCallback, this does not check enabled. The task gets the module passed
        // in here, not the one from init.
        paramsLoader.loadParams(new ResultCallback(this, new ActivityTrackTask(this, module, activity, eventName)));
    }
}
