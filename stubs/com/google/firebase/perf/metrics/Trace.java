// Stand-in for Firebase Performance's Trace (the performance service is not rebuilt): it keeps
// its name and when it started and stopped.
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {
    private final String name;
    private long startTime;
    private long stopTime;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void start() {
        startTime = System.nanoTime();
        Log.i("Perf", "trace " + name + " started");
    }

    public void stop() {
        if (startTime == 0) {
            Log.w("Perf", "trace " + name + " was not started");
            return;
        }
        if (stopTime != 0) {
            return;
        }
        stopTime = System.nanoTime();
        Log.i("Perf", "trace " + name + " stopped");
    }

    public boolean isRunning() {
        return startTime != 0 && stopTime == 0;
    }
}
