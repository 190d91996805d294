/*
 * Contract for a location source: register a listener, start, stop or pause updates, and read the
 * last known Location.
 */
package com.calveria.android.location;

import android.location.Location;

public interface LocationProvider {
    void registerListener(LocationListener listener);
    void startUpdates();
    void stopUpdates();
    void pauseUpdates();
    Location getLastLocation();
}
