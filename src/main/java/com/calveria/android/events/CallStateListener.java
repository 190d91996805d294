/*
 * Callback that receives a new call state as a plain integer code.
 */
package com.calveria.android.events;

public interface CallStateListener {
    void onCallStateChanged(int callState);
}
