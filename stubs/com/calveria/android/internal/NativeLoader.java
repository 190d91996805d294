// Stand-in for the loader of the SDK's JNI library: the Java replacement (NativeUtils) is always there.
package com.calveria.android.internal;

public final class NativeLoader {
    public static boolean isNativeAvailable() {
        return true;
    }
}
