// Stand-in for React Native's Promise: how a module answers an asynchronous JavaScript call.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);
}
