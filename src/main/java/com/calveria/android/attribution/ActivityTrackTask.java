/*
 * Reports a tracked event for a screen. call copies the task's inherited settings and the module's
 * URL into the owner's shared attributionRequest. It then asks the module for context parameters
 * of the activity, if that activity is still reachable. The parameters go to the owner's executor,
 * which merges them with the event name and sends the request. The same request object is changed
 * in place on both threads, so its host, URL, token and headers are set before the params are
 * added and sent. Exceptions at each step are caught and dropped, and call always yields null.
 */
package com.calveria.android.attribution;

import android.app.Activity;

import com.calveria.android.common.ShieldModule;
import com.calveria.android.internal.BaseCallTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;

final class ActivityTrackTask extends BaseCallTask {
    /**
     * Values set by the static block and read by decryptString to build each output character.
     */
    private static long[] keys = new long[4];


    private AttributionManager owner;
    private ShieldModule module;
    /**
     * Held weakly so the task does not keep the activity alive; run checks that it can still be
     * reached before gathering context.
     */
    private WeakReference activityRef;
    private String eventName;

    ActivityTrackTask( AttributionManager owner, ShieldModule module, WeakReference weakReference, String eventName) {
        this.owner = owner;
        this.module = module;
        this.activityRef = weakReference;
        this.eventName = eventName;
    }

    @Override
    public final Object call() throws Exception {
        return run();
    }

    private Void run(){
        try {
            owner.attributionRequest.setHost(host);
            owner.attributionRequest.setUrl(module.getUrl());
            owner.attributionRequest.setToken(token);

            // Headers are replaced with a fresh one-entry map on every run rather than merged into
            // earlier ones.
            HashMap temp = new HashMap();
            temp.put(ActivityTrackTask.decryptString(""), contentType);

            owner.attributionRequest.setHeaders(temp);

            // A module named in the inherited blockedModuleNames set stops here, after the request
            // fields are already set, so nothing is sent.
            if (isInBlacklist()) {
                return null;
            }

            Activity activity = (Activity) activityRef.get();
            if (activity != null) {
                // The module calls back with the parameters, possibly later; submitTrack moves the
                // send onto the owner's executor.
                module.getContext(activityRef, params -> submitTrack(eventName, params));
            }
        } catch (Exception ex) {
        }

        return null;
    }

    private void submitTrack(String eventName, HashMap params) {
        try {
            owner.executor.submit(() -> {
                reportAttributes(eventName, params);
            });
        } catch (Exception ex) {
        }

    }

    private boolean isInBlacklist() {
        return blockedModuleNames.contains(module.getModuleName());
    }

    private void reportAttributes(String eventName, HashMap params) {
        try {
            HashMap param = new HashMap();
            param.put(ActivityTrackTask.decryptString(""), eventName);

            // putAll runs after the event name is stored, so a context parameter with the same key
            // replaces it.
            param.putAll(params);

            owner.attributionRequest.setParams(param);

            owner.getSender().send(owner.attributionRequest);
        } catch (Exception ex) {
        }
    }

    // Decodes an obfuscated string constant.
    public static String decryptString(String enc) {
        StringBuilder sb = new StringBuilder();
        long step;
        int notIndex;
        for (int i = (int) keys[0] ^ 0x1d5dc059; i < enc.length(); i = i + ((int) step ^ 0x2c80eae4)
                + ((int) step ^ 0x2c80eae4) + (~((int) step ^ 0x2c80eae4) | notIndex) + (((int) step ^ 0x2c80eae4) + i
                - (((int) step ^ 0x2c80eae4) + i + ((int) step ^ 0x2c80eae4) + (~((int) step ^ 0x2c80eae4) | notIndex)))) {
            char c = enc.charAt(i);
            long base = keys[1];
            long offset = keys[2];
            int inverted = ~c;
            // Each output char is built from the input char at i, the index i and the static keys;
            // the loop's advance reads step and notIndex, which the body assigns at its end, so
            // the first pass never reads them.
            sb.append((char) (i % ((int) keys[3] ^ 0x27dcbf6c) ^ ((int) base ^ 0x20e8bf14) + c
                    + ((int) offset ^ 0x2c80eae4) + (~((int) base ^ 0x20e8bf14) | inverted) - (((int) base ^ 0x20e8bf14) + c
                    - (c + ((int) base ^ 0x20e8bf14) + ((int) offset ^ 0x2c80eae4) + (~((int) base ^ 0x20e8bf14) | inverted)))));
            step = keys[2];
            notIndex = ~i;
        }
        return sb.toString();
    }


    static {
        keys[0] = 492683353L;
        keys[1] = 552116180L;
        keys[2] = 746646245L;
        keys[3] = 668745875L;
    }
}
