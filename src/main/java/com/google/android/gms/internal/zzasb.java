/*
 * Implements GeofencingApi by queuing one call object per request on the GoogleApiClient. When a
 * call runs, it casts the client to zzash and passes itself as the completion target, so the
 * service's reply settles the PendingResult directly. Removal wraps the PendingIntent in a
 * location zzt before sending. Each public method fills the call's fields before queuing it.
 */
package com.google.android.gms.internal;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

public class zzasb implements GeofencingApi {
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
        AddGeofencesCall call = new AddGeofencesCall();
        call.request = geofencingRequest;
        call.pendingIntent = pendingIntent;
        return googleApiClient.b(call);
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, PendingIntent pendingIntent) {
        RemoveGeofencesCall call = new RemoveGeofencesCall();
        call.callback = new com.google.android.gms.location.zzt(pendingIntent);
        return googleApiClient.b(call);
    }

    static class AddGeofencesCall extends zza {
        GeofencingRequest request;
        PendingIntent pendingIntent;

        protected void a(zzash locationClient) {
            // Unlike the calls in zzary, which wrap themselves in a zzb callback, this call passes
            // itself directly as the listener.
            locationClient.a(this.request, this.pendingIntent, this);
        }

        @Override
        protected void b(Api.zzb client) {
            a((zzash) client);
        }
    }

    static class RemoveGeofencesCall extends zza {
        com.google.android.gms.location.zzt callback;

        protected void a(zzash locationClient) {
            // The zzt wrapper built from the PendingIntent is the only removal key sent.
            locationClient.a(this.callback, this);
        }

        @Override
        protected void b(Api.zzb client) {
            a((zzash) client);
        }
    }
}
