package com.google.android.gms.internal;

import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

class zzary$4 extends zzary.zza {
    Location val$location;

    protected void a(zzash locationClient) {
        locationClient.a(this.val$location);
        // Success is set synchronously after a(location) returns. If that call throws, this line
        // is never reached.
        a((Result) Status.a);
    }

    @Override
    protected void b(Api.zzb client) {
        a((zzash) client);
    }

    protected zzary$4() {
        super(null);
    }
}
