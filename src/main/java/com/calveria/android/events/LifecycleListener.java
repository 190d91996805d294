/*
 * Callbacks for the start, stop, pause and resume transitions of something being watched.
 */
package com.calveria.android.events;

public interface LifecycleListener {
    void onStarted();

    void onStopped();

    void onPaused();

    void onResumed();
}
