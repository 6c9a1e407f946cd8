// Stands in for Play services' LocationRequestInternal: a LocationRequest as the client takes it.
package com.google.android.gms.internal;

import com.google.android.gms.location.LocationRequest;

public final class zzasi {
    final LocationRequest a;

    private zzasi(LocationRequest request) {
        this.a = request;
    }

    public static zzasi a(LocationRequest request) {
        return new zzasi(request);
    }
}
