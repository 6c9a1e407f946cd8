package com.google.android.gms.internal;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

public class zzasb implements GeofencingApi {
    /**
     * Base for geofencing calls. On failure the Status passed in is returned unchanged as the
     * result.
     */
    abstract static class zza extends LocationServices.zza {
        @Override
        public Result b(Status status) {
            return d(status);
        }

        public Status d(Status status) {
            return status;
        }

        protected zza() {
            super(null);
        }
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        zzasb$1 call = new zzasb$1();
        call.val$request = geofencingRequest;
        call.val$pendingIntent = pendingIntent;
        return googleApiClient.b(call);
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, PendingIntent pendingIntent) {
        zzasb$2 call = new zzasb$2();
        call.val$callback = new com.google.android.gms.location.zzt(pendingIntent);
        return googleApiClient.b(call);
    }
}
