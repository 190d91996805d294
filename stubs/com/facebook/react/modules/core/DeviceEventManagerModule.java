// Stand-in for React Native's device event emitter: the events sent to JavaScript are kept in
// order, so a run can show what JavaScript received.
package com.facebook.react.modules.core;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {
    public static class RCTDeviceEventEmitter {
        private final List<Object[]> emitted = new ArrayList<>();

        public void emit(String eventName, Object data) {
            emitted.add(new Object[] {eventName, data});
            Log.i("ReactNative", "emit " + eventName + " " + data);
        }

        public List<Object[]> getEmitted() {
            return emitted;
        }
    }
}
