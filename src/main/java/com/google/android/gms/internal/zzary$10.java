package com.google.android.gms.internal;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;

class zzary$10 extends zzary.zza {
    PendingIntent val$pendingIntent;

    /**
     * Hands the stored PendingIntent to the client. The status comes back later through a zzb
     * built on this call.
     */
    protected void a(zzash locationClient) {
        zzary.zzb statusCallback = new zzary.zzb(this);
        locationClient.a(this.val$pendingIntent, statusCallback);
    }

    @Override
    protected void b(Api.zzb client) {
        a((zzash) client);
    }

    protected zzary$10() {
        super(null);
    }
}
