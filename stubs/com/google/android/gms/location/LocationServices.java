// Stands in for Play services' LocationServices: the location APIs, their client and their calls' base.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.internal.zzaad;
import com.google.android.gms.internal.zzary;
import com.google.android.gms.internal.zzasb;
import com.google.android.gms.internal.zzash;

public final class LocationServices {
    public static final FusedLocationProviderApi FusedLocationApi = new zzary();
    public static final GeofencingApi GeofencingApi = new zzasb();

    /** The client's location client; null while it is not connected. */
    public static zzash a(GoogleApiClient client) {
        return client.a();
    }

    public abstract static class zza<R extends Result> extends zzaad.zza<R> {
        /**
         * Ignores the client, which Play services passes with the location API to the base call.
         */
        public zza(GoogleApiClient client) {
        }
    }
}
