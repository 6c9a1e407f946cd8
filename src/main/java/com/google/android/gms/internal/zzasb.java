package com.google.android.gms.internal;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingApi;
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
}
