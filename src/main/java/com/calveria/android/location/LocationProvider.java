package com.calveria.android.location;

import android.location.Location;

public interface LocationProvider {
    void registerListener(LocationUpdateListener listener);
    void startUpdates();
    void stopUpdates();
    void pauseUpdates();
    Location getLastLocation();
}
