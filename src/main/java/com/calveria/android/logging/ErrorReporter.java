/*
 * Writes the SDK's messages to android.util.Log. The getInstance, getDefault and defaultLogger
 * calls share one "Shield"-tagged instance, while forTag and tag build a new instance per call.
 * Each method picks a log level and a way of joining its message and arguments.
 */
package com.calveria.android.logging;

import android.util.Log;

import java.util.Arrays;

/** The SDK's error and trace log, written to android.util.Log under a tag. */
public final class ErrorReporter {
    private static final ErrorReporter DEFAULT = new ErrorReporter("Shield");
    private final String tag;

    private ErrorReporter(String tag) {
        this.tag = tag;
    }

    /**
     * getInstance, getDefault and defaultLogger all return this same instance.
     */
    public static ErrorReporter getInstance() { return DEFAULT; }

    public static ErrorReporter getDefault() { return DEFAULT; }

    public static ErrorReporter defaultLogger() { return DEFAULT; }

    /**
     * Each call makes a new instance. CacheRecord uses this to tag errors with the task name.
     */
    public static ErrorReporter forTag(String tag) { return new ErrorReporter(tag); }

    public static ErrorReporter tag(String tag) { return new ErrorReporter(tag); }

    public void log(String message, Object... args) {
        // Arguments are appended in list form, e.g. log("x", 1, 2) writes "x [1, 2]".
        Log.d(tag, args.length == 0 ? message : message + " " + Arrays.toString(args));
    }

    public void record(String message) {
        Log.v(tag, message);
    }

    public void report(Throwable error, Object... details) {
        // The message is the details in list form, so a call with no details logs "[]" beside the
        // stack trace.
        Log.e(tag, Arrays.toString(details), error);
    }

    public void error(Throwable error, String message, Object[] args) {
        Log.e(tag, message + " " + Arrays.toString(args), error);
    }

    public void logError(Throwable error) {
        // The message is the error's own string form, or "null" for a null error.
        Log.e(tag, String.valueOf(error), error);
    }

    public void logError(Throwable error, String message) {
        Log.e(tag, message, error);
    }

    public void logErrorMessage(Throwable error, String message) {
        Log.e(tag, message, error);
    }

    public void logException(Throwable error) {
        Log.w(tag, error);
    }
}
