// Stand-in for React Native's SoLoader: React Native's native libraries do not load on the JVM,
// and the served SoLoader needs the device's native library folder, which this host lacks; so
// init loads nothing and only records that it ran.
package com.facebook.soloader;

import android.content.Context;
import android.util.Log;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
        Log.i("SoLoader", "init");
    }
}
