package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

class zzary$3 extends zzary.zza {
    boolean val$enabled;

    protected void a(zzash locationClient) {
        locationClient.a(this.val$enabled);
        // Completes with Status.a as soon as the client call returns, without waiting for a binder
        // callback.
        a((Result) Status.a);
    }

    @Override
    protected void b(Api.zzb client) {
        a((zzash) client);
    }

    protected zzary$3() {
        super(null);
    }
}
