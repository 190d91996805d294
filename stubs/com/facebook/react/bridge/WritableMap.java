// Stand-in for React Native's WritableMap.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Lacks React Native's putters for doubles, nulls, maps and arrays.
 */
public interface WritableMap {
    void putString(String key, String value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);

    boolean hasKey(String key);

    HashMap<String, Object> toHashMap();
}
