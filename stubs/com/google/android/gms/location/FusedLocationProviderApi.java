// Stands in for Play services' FusedLocationProviderApi: last location, updates, mock mode and flush.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface FusedLocationProviderApi {
    /** Extra of the Intent a PendingIntent is sent with: the new Location. */
    String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    Location a(GoogleApiClient client);

    PendingResult<Status> a(GoogleApiClient client, LocationRequest request, LocationListener listener);

    PendingResult<Status> a(GoogleApiClient client, LocationRequest request, LocationListener listener, Looper looper);

    PendingResult<Status> a(GoogleApiClient client, LocationRequest request, LocationCallback callback, Looper looper);

    PendingResult<Status> a(GoogleApiClient client, LocationRequest request, PendingIntent intent);

    PendingResult<Status> a(GoogleApiClient client, LocationListener listener);

    PendingResult<Status> a(GoogleApiClient client, LocationCallback callback);

    PendingResult<Status> a(GoogleApiClient client, PendingIntent intent);

    PendingResult<Status> a(GoogleApiClient client, boolean mockMode);

    PendingResult<Status> a(GoogleApiClient client, Location mockLocation);

    PendingResult<Status> b(GoogleApiClient client);
}
