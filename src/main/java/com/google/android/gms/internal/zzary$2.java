package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationCallback;

class zzary$2 extends zzary.zza {
    LocationCallback val$callback;

    protected void a(zzash locationClient) {
        // The callback is wrapped with LocationCallback's simple name and no Looper. Completion
        // arrives through zzb.
        locationClient.b(zzabi.a(this.val$callback, LocationCallback.class.getSimpleName()), new zzary.zzb(this));
    }

    @Override
    protected void b(Api.zzb client) {
        a((zzash) client);
    }

    protected zzary$2() {
        super(null);
    }
}
