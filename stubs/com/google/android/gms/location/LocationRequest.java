// Stands in for Play services' LocationRequest: a request for location updates.
package com.google.android.gms.location;

/**
 * Empty here, while Play services' request carries a priority and intervals.
 */
public final class LocationRequest {
}
