package com.google.android.gms.internal;

import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

class zzary$6 extends zzary.zza {
    LocationRequest val$request;
    LocationListener val$listener;
    Looper val$looper;

    protected void a(zzash locationClient) {
        zzary.zzb statusCallback = new zzary.zzb(this);
        // Listener delivery uses the stored Looper, where the two-argument request method passes
        // none. The request goes through unconverted.
        locationClient.a(this.val$request, zzabi.a(this.val$listener, zzata.a(this.val$looper), LocationListener.class.getSimpleName()), statusCallback);
    }

    @Override
    protected void b(Api.zzb client) {
        a((zzash) client);
    }

    protected zzary$6() {
        super(null);
    }
}
