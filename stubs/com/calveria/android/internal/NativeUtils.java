// Stand-in for the SDK's JNI library (NativeUtils' native methods; the .so is not in the tree).
// It is always loaded, hands back each key as it is given and finds no hooking framework.
package com.calveria.android.internal;

public final class NativeUtils {
    public String getKeyValue(String key) {
        return key;
    }

    public boolean listenForFrida() {
        return false;
    }
}
