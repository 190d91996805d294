package com.calveria.android.location;

import android.location.Location;

/** Hears each location a LocationProvider gets. */
public interface LocationListener {
    void getLocation(Location location);
}
