package com.google.android.gms.internal;

import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;

class zzary$7 extends zzary.zza {
    LocationRequest val$request;
    LocationCallback val$callback;
    Looper val$looper;

    protected void a(zzash locationClient) {
        zzary.zzb statusCallback = new zzary.zzb(this);
        // The request is passed through zzasi.a before reaching the client, unlike the listener
        // variants. The callback is wrapped with the stored Looper.
        locationClient.a(zzasi.a(this.val$request), zzabi.a(this.val$callback, zzata.a(this.val$looper), LocationCallback.class.getSimpleName()), statusCallback);
    }

    @Override
    protected void b(Api.zzb client) {
        a((zzash) client);
    }

    protected zzary$7() {
        super(null);
    }
}
