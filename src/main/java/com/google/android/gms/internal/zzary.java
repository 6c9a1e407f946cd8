/*
 * Implements FusedLocationProviderApi by packing each request into a call object and queuing it
 * with googleApiClient.b, which returns the PendingResult. When a call runs, its b(Api.zzb) casts
 * the client to zzash and invokes the matching zzash method. Most calls pass a zzb, which
 * completes the call when the service answers through the zzasc callback binder; the two mock
 * calls complete themselves at once instead. Arguments travel in package-private fields that each
 * public method fills before queuing. Only a(GoogleApiClient) skips the queue and reads a location
 * directly from the zzash that LocationServices.a returns.
 */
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

public class zzary implements FusedLocationProviderApi {
    /**
     * Status sink for service replies: a zzarz arriving through the callback binder is unwrapped,
     * and its Status goes to the result holder, which in every use here is the pending call
     * itself.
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

    abstract static class zza extends LocationServices.zza {
        public zza(GoogleApiClient googleApiClient) {
            super(googleApiClient);
        }

        /**
         * Any Status handed here is returned unchanged through d as the call's result, so the
         * PendingResult always resolves to a Status.
         */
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
        // Reads synchronously rather than queuing. Any exception thrown by k() is swallowed and
        // yields null, so a null return does not tell a failed read apart from having no location.
        zzash locationClient = LocationServices.a(googleApiClient);
        Location location = null;
        try {
            location = locationClient.k();
        } catch (Exception exception) {
        }
        return location;
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, LocationRequest locationRequest, LocationListener locationListener) {
        // Fails before anything is queued when the calling thread has no Looper. Unlike the
        // overload that takes a Looper, this one passes zzata.a() with no argument.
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
                // Removal wraps the listener with only its type name and no looper, then completes
                // through zzb like the other service calls.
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
        // Each remaining public method follows one pattern: create the call, fill its fields,
        // queue it. The fields are set before queuing because the call reads them only when it
        // later runs against the client.
        RemoveCallbackUpdatesCall call = new RemoveCallbackUpdatesCall();
        call.callback = locationCallback;
        return googleApiClient.b(call);
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, boolean mockMode) {
        SetMockModeCall call = new SetMockModeCall();
        call.enabled = mockMode;
        return googleApiClient.b(call);
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, Location mockLocation) {
        SetMockLocationCall call = new SetMockLocationCall();
        call.location = mockLocation;
        return googleApiClient.b(call);
    }

    @Override
    public PendingResult<Status> b(GoogleApiClient googleApiClient) {
        return googleApiClient.b(new FlushLocationsCall());
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, LocationRequest locationRequest, LocationListener locationListener, Looper looper) {
        // No Looper check is done here; the caller's looper is stored and later handed to
        // zzata.a(looper).
        RequestListenerUpdatesCall call = new RequestListenerUpdatesCall();
        call.request = locationRequest;
        call.listener = locationListener;
        call.looper = looper;
        return googleApiClient.b(call);
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, LocationRequest locationRequest, LocationCallback locationCallback, Looper looper) {
        RequestCallbackUpdatesCall call = new RequestCallbackUpdatesCall();
        call.request = locationRequest;
        call.callback = locationCallback;
        call.looper = looper;
        return googleApiClient.b(call);
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, LocationRequest locationRequest, PendingIntent pendingIntent) {
        // The intent is passed straight to zzash with no zzabi wrapper and no looper.
        RequestIntentUpdatesCall call = new RequestIntentUpdatesCall();
        call.request = locationRequest;
        call.intent = pendingIntent;
        return googleApiClient.b(call);
    }

    @Override
    public PendingResult<Status> a(GoogleApiClient googleApiClient, PendingIntent pendingIntent) {
        RemoveIntentUpdatesCall call = new RemoveIntentUpdatesCall();
        call.pendingIntent = pendingIntent;
        return googleApiClient.b(call);
    }

    static class RemoveCallbackUpdatesCall extends zza {
        LocationCallback callback;

        protected void a(zzash locationClient) {
            // Removal uses zzash.b, keyed by a zzabi.a wrapper built from the same callback object
            // and its type name, and completes through zzb.
            locationClient.b(zzabi.a(this.callback, LocationCallback.class.getSimpleName()), new zzb(this));
        }

        @Override
        protected void b(Api.zzb client) {
            a((zzash) client);
        }

        protected RemoveCallbackUpdatesCall() {
            super(null);
        }
    }

    static class SetMockModeCall extends zza {
        boolean enabled;

        protected void a(zzash locationClient) {
            locationClient.a(this.enabled);
            // No status callback is given to the client, so the call completes with the Status.a
            // constant as soon as locationClient.a returns, without waiting for a service reply.
            a(Status.a);
        }

        @Override
        protected void b(Api.zzb client) {
            a((zzash) client);
        }

        protected SetMockModeCall() {
            super(null);
        }
    }

    static class SetMockLocationCall extends zza {
        Location location;

        protected void a(zzash locationClient) {
            locationClient.a(this.location);
            // Completed locally with Status.a once the location has been handed to the client, the
            // same way as mock mode.
            a(Status.a);
        }

        @Override
        protected void b(Api.zzb client) {
            a((zzash) client);
        }

        protected SetMockLocationCall() {
            super(null);
        }
    }

    static class FlushLocationsCall extends zza {
        protected void a(zzash locationClient) {
            // Completion arrives through zzb.
            locationClient.a(new zzb(this));
        }

        @Override
        protected void b(Api.zzb client) {
            a((zzash) client);
        }

        protected FlushLocationsCall() {
            super(null);
        }
    }

    static class RequestListenerUpdatesCall extends zza {
        LocationRequest request;
        LocationListener listener;
        Looper looper;

        protected void a(zzash locationClient) {
            zzb statusCallback = new zzb(this);
            // The caller's looper, rather than the no-argument zzata.a() used by the other
            // listener overload, goes into the zzabi wrapper.
            locationClient.a(this.request, zzabi.a(this.listener, zzata.a(this.looper), LocationListener.class.getSimpleName()), statusCallback);
        }

        @Override
        protected void b(Api.zzb client) {
            a((zzash) client);
        }

        protected RequestListenerUpdatesCall() {
            super(null);
        }
    }

    static class RequestCallbackUpdatesCall extends zza {
        LocationRequest request;
        LocationCallback callback;
        Looper looper;

        protected void a(zzash locationClient) {
            zzb statusCallback = new zzb(this);
            // Only this path passes the request through zzasi.a before sending; the listener and
            // intent paths send the LocationRequest as it is.
            locationClient.a(zzasi.a(this.request), zzabi.a(this.callback, zzata.a(this.looper), LocationCallback.class.getSimpleName()), statusCallback);
        }

        @Override
        protected void b(Api.zzb client) {
            a((zzash) client);
        }

        protected RequestCallbackUpdatesCall() {
            super(null);
        }
    }

    static class RequestIntentUpdatesCall extends zza {
        LocationRequest request;
        PendingIntent intent;

        protected void a(zzash locationClient) {
            zzb statusCallback = new zzb(this);
            locationClient.a(this.request, this.intent, statusCallback);
        }

        @Override
        protected void b(Api.zzb client) {
            a((zzash) client);
        }

        protected RequestIntentUpdatesCall() {
            super(null);
        }
    }

    static class RemoveIntentUpdatesCall extends zza {
        PendingIntent pendingIntent;

        protected void a(zzash locationClient) {
            zzb statusCallback = new zzb(this);
            // Removal by intent passes the PendingIntent itself, with no zzabi wrapper, and
            // completes through zzb.
            locationClient.a(this.pendingIntent, statusCallback);
        }

        @Override
        protected void b(Api.zzb client) {
            a((zzash) client);
        }

        protected RemoveIntentUpdatesCall() {
            super(null);
        }
    }
}
