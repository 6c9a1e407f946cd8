// Stands in for Play services' fused location client: keeps registrations and the mock location, reports each call's Status.
package com.google.android.gms.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.zzt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class zzash implements Api.zzb {
    private final Context context;
    private final Map<zzabh.zzb<?>, zzabh<?>> listeners = new HashMap<zzabh.zzb<?>, zzabh<?>>();
    private final Set<PendingIntent> intents = new HashSet<PendingIntent>();
    private final Map<PendingIntent, GeofencingRequest> geofences = new HashMap<PendingIntent, GeofencingRequest>();
    private boolean mockMode;
    private Location location;

    public zzash(Context context) {
        this.context = context;
    }

    /**
     * Gives only the last mock location, or null until one is set; the fused provider gives the
     * device's last real fix.
     */
    public Location k() {
        return location;
    }

    /**
     * Registered listeners only ever get mock locations; no real fixes are delivered.
     */
    public void a(LocationRequest request, zzabh<LocationListener> listener, zzasc callback) {
        listeners.put(listener.a(), listener);
        a(callback);
    }

    public void a(zzasi request, zzabh<LocationCallback> locationCallback, zzasc callback) {
        listeners.put(locationCallback.a(), locationCallback);
        a(callback);
    }

    public void a(LocationRequest request, PendingIntent intent, zzasc callback) {
        intents.add(intent);
        a(callback);
    }

    public void a(zzabh.zzb<LocationListener> listener, zzasc callback) {
        listeners.remove(listener);
        a(callback);
    }

    public void b(zzabh.zzb<LocationCallback> locationCallback, zzasc callback) {
        listeners.remove(locationCallback);
        a(callback);
    }

    public void a(PendingIntent intent, zzasc callback) {
        intents.remove(intent);
        a(callback);
    }

    public void a(boolean mockMode) {
        this.mockMode = mockMode;
    }

    /** In mock mode, keeps the location and hands it to every listener, callback and PendingIntent. */
    public void a(final Location mockLocation) {
        if (!mockMode) {
            return;
        }
        location = mockLocation;
        zzabh.zzc<Object> notifier = new zzabh.zzc<Object>() {
            @Override
            public void a(Object listener) {
                if (listener instanceof LocationListener) {
                    ((LocationListener) listener).onLocationChanged(mockLocation);
                } else {
                    ((LocationCallback) listener).onLocationResult(new LocationResult(mockLocation));
                }
            }
        };
        for (zzabh<?> holder : listeners.values()) {
            holder.a(notifier);
        }
        Iterator<PendingIntent> it = intents.iterator();
        while (it.hasNext()) {
            try {
                it.next().send(context, 0, new Intent().putExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED, mockLocation));
            } catch (PendingIntent.CanceledException e) {
                it.remove();
            }
        }
    }

    /** Nothing is held back, so a flush is done at once: reports success. */
    public void a(zzasc callback) {
        try {
            callback.a(zzarz.a);
        } catch (RemoteException e) {
        }
    }

    /**
     * The fence is only stored: no transition ever fires the PendingIntent, as the real client
     * would when the device crosses the fence.
     */
    public void a(GeofencingRequest request, PendingIntent intent, zzaad.zzb<Status> result) {
        geofences.put(intent, request);
        result.a(Status.a);
    }

    public void a(zzt request, zzaad.zzb<Status> result) {
        geofences.remove(request.a());
        result.a(Status.a);
    }
}
