// Stands in for Play services' LocationResult: the location handed to a LocationCallback.
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    private final Location location;

    /**
     * Holds one location, while Play services' class holds a list that getLocations() returns.
     */
    public LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
