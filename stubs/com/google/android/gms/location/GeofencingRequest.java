// Stands in for Play services' GeofencingRequest: the geofences a PendingIntent is registered for.
package com.google.android.gms.location;

/**
 * Holds nothing, unlike Play services' request, which holds its geofences.
 */
public final class GeofencingRequest {
}
