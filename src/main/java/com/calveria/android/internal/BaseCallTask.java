package com.calveria.android.internal;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/** A call that runs with the remote parameters fetched before it; path holds the fetch's failure. */
public abstract class BaseCallTask implements Callable<Object> {
    public String host;
    public String token;
    public String contentType;
    public String path;
    public String userAgent;
    public String referer;
    public String endpoint;
    public boolean retryOnFailure;
    public boolean compressed;
    public boolean cancelled;
    public boolean running;
    public boolean secure;
    public Set<String> blockedModuleNames = new HashSet<>();
    public Set<String> blockedKeys = new HashSet<>();
    public Set<String> tags = new HashSet<>();
}
