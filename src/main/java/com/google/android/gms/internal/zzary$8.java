package com.google.android.gms.internal;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationRequest;

class zzary$8 extends zzary.zza {
    LocationRequest val$request;
    PendingIntent val$intent;

    protected void a(zzash locationClient) {
        zzary.zzb statusCallback = new zzary.zzb(this);
        // The request and PendingIntent go straight to the client with no wrapping and no Looper.
        // Status arrives through zzb.
        locationClient.a(this.val$request, this.val$intent, statusCallback);
    }

    @Override
    protected void b(Api.zzb client) {
        a((zzash) client);
    }

    protected zzary$8() {
        super(null);
    }
}
