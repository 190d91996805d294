package com.calveria.android.internal;

/** The remote configuration flags a config request brings back. */
public final class JsonFlattener {
    public boolean logEnabled;
    public boolean traceEnabled;
    public boolean strictMode;
    public boolean cacheEnabled;
    public long sampleSeed;
}
