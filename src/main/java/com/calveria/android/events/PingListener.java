/*
 * Single callback that signals a ping finished, carrying no result data.
 */
package com.calveria.android.events;

public interface PingListener {
    void onPingCompletion();
}
