/*
 * Asynchronous parameter source: loadParams delivers a string map to the callback, and clear drops
 * the stored values.
 */
package com.calveria.android.attribution;

import com.calveria.android.ShieldCallback;

import java.util.Map;

public interface ParamsLoader {
    void loadParams(ShieldCallback<Map<String, String>> callback);
    void clear();
}
