// Stand-in for the SDK's JNI library (NativeUtils' native methods; the .so is not in the tree).
// It is always loaded and hands back each key as it is given. Like a device stand-in, it finds no
// hooking framework unless a test's own call (setHookFound) says one is there.
package com.calveria.android.internal;

public final class NativeUtils {
    private static volatile boolean hookFound;

    /** For a test: what the next hook checks find. */
    public static void setHookFound(boolean found) {
        hookFound = found;
    }

    public String getKeyValue(String key) {
        return key;
    }

    public boolean listenForFrida() {
        return hookFound;
    }
}
