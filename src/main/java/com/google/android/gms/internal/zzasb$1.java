package com.google.android.gms.internal;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.GeofencingRequest;

class zzasb$1 extends zzasb.zza {
    GeofencingRequest val$request;
    PendingIntent val$pendingIntent;

    protected void a(zzash locationClient) {
        // This call object itself is the completion target, not a zzb wrapper as in the location
        // calls.
        locationClient.a(this.val$request, this.val$pendingIntent, this);
    }

    @Override
    protected void b(Api.zzb client) {
        a((zzash) client);
    }
}
