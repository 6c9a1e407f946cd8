package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;

class zzasb$2 extends zzasb.zza {
    com.google.android.gms.location.zzt val$callback;

    protected void a(zzash locationClient) {
        // This call itself receives completion directly, with no zzb wrapper.
        locationClient.a(this.val$callback, this);
    }

    @Override
    protected void b(Api.zzb client) {
        a((zzash) client);
    }
}
