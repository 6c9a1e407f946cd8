package com.google.android.gms.internal;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Implements the fused-location API by queueing one call object per operation on the client. Each
 * object runs its request against the connected client in b.
 */
public class zzary implements FusedLocationProviderApi {
    /**
     * Completes a queued call from a result delivered over the binder by handing its Status to the
     * holder given at construction.
     */
    static class zzb extends zzasc.zza {
        private final zzaad.zzb<Status> a;

        public zzb(zzaad.zzb<Status> resultHolder) {
            this.a = resultHolder;
        }

        @Override
        public void a(zzarz result) {
            this.a.a(result.a());
        }
    }

    /**
     * Base for the queued location calls. On failure the given Status itself becomes the result,
     * because d returns it unchanged.
     */
    abstract static class zza extends LocationServices.zza {
        public zza(GoogleApiClient googleApiClient) {
            super(googleApiClient);
        }

        @Override
        public Result b(Status status) {
            return d(status);
        }

        public Status d(Status status) {
            return status;
        }
    }

    @Override
    public Location a(GoogleApiClient googleApiClient) {
        zzash locationClient = LocationServices.a(googleApiClient);
        Location location = null;
        // Any exception from k() is swallowed, so a failing call returns null instead of throwing.
        try {
            location = locationClient.k();
        } catch (Exception exception) {
        }
        return location;
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, LocationRequest locationRequest, LocationListener locationListener) {
        // Throws with this message when the calling thread has no Looper, since the listener below
        // is wrapped without an explicit one.
        com.google.android.gms.common.internal.zzac.a(Looper.myLooper(), "Calling thread must be a prepared Looper thread.");
        return googleApiClient.b(new zza(googleApiClient) {
            protected void a(zzash locationClient) {
                zzary.zzb statusCallback = new zzary.zzb(this);
                locationClient.a(locationRequest, zzabi.a(locationListener, zzata.a(), LocationListener.class.getSimpleName()), statusCallback);
            }

            @Override
            protected void b(Api.zzb client) {
                a((zzash) client);
            }
        });
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, LocationListener locationListener) {
        return googleApiClient.b(new zza(googleApiClient) {
            protected void a(zzash locationClient) {
                // Removal wraps the listener with only its class name, with no Looper, and
                // completes through zzb.
                locationClient.a(zzabi.a(locationListener, LocationListener.class.getSimpleName()), new zzary.zzb(this));
            }

            @Override
            protected void b(Api.zzb client) {
                a((zzash) client);
            }
        });
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, LocationCallback locationCallback) {
        zzary$2 call = new zzary$2();
        call.val$callback = locationCallback;
        return googleApiClient.b(call);
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, boolean mockMode) {
        zzary$3 call = new zzary$3();
        call.val$enabled = mockMode;
        return googleApiClient.b(call);
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, Location mockLocation) {
        zzary$4 call = new zzary$4();
        call.val$location = mockLocation;
        return googleApiClient.b(call);
    }

    @Override
    public PendingResult<Status> b(GoogleApiClient googleApiClient) {
        return googleApiClient.b(new zzary$5());
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, LocationRequest locationRequest, LocationListener locationListener, Looper looper) {
        zzary$6 call = new zzary$6();
        call.val$request = locationRequest;
        call.val$listener = locationListener;
        call.val$looper = looper;
        return googleApiClient.b(call);
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, LocationRequest locationRequest, LocationCallback locationCallback, Looper looper) {
        zzary$7 call = new zzary$7();
        call.val$request = locationRequest;
        call.val$callback = locationCallback;
        call.val$looper = looper;
        return googleApiClient.b(call);
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, LocationRequest locationRequest, PendingIntent pendingIntent) {
        zzary$8 call = new zzary$8();
        call.val$request = locationRequest;
        call.val$intent = pendingIntent;
        return googleApiClient.b(call);
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, PendingIntent pendingIntent) {
        zzary$10 call = new zzary$10();
        call.val$pendingIntent = pendingIntent;
        return googleApiClient.b(call);
    }
}
