// Stands in for Play services' GeofencingApi: adds geofences for a PendingIntent and removes them.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GeofencingApi {
    PendingResult<Status> a(GoogleApiClient client, GeofencingRequest request, PendingIntent intent);

    PendingResult<Status> a(GoogleApiClient client, PendingIntent intent);
}
