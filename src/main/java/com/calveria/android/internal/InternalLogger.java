/*
 * Writes SDK messages to Logcat under one tag, filtered by a minimum level fixed at construction.
 * Each method logs only when that level is at or below its own priority. With Shield's default of
 * WARN, only the Throwable log and error get through.
 */
package com.calveria.android.internal;

import android.util.Log;

import java.util.Arrays;

/** The SDK's logger; messages below its level are dropped. */
public final class InternalLogger {
    private static final String TAG = "Shield";
    private final int level;

    public InternalLogger(int level) {
        this.level = level;
    }

    /**
     * Builds a new logger on each call, with nothing cached.
     */
    public static InternalLogger forLevel(int level) {
        return new InternalLogger(level);
    }

    /**
     * The arguments are appended through Arrays.toString, so "sent" with {"a", 1} logs "sent [a,
     * 1]", and a null array adds "null".
     */
    public void debug(String message, Object[] args) {
        if (level <= Log.DEBUG) Log.d(TAG, message + " " + Arrays.toString(args));
    }

    public void log(String message, Object[] args) {
        if (level <= Log.INFO) Log.i(TAG, message + " " + Arrays.toString(args));
    }

    public void log(Throwable error, String message) {
        if (level <= Log.WARN) Log.w(TAG, message, error);
    }

    public void error(Throwable error, String message, Object[] args) {
        if (level <= Log.ERROR) Log.e(TAG, message + " " + Arrays.toString(args), error);
    }
}
