package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;

class zzary$5 extends zzary.zza {
    protected void a(zzash locationClient) {
        // The cast selects the overload taking the callback interface. Completion arrives through
        // zzb.
        locationClient.a((zzasc) new zzary.zzb(this));
    }

    @Override
    protected void b(Api.zzb client) {
        a((zzash) client);
    }

    protected zzary$5() {
        super(null);
    }
}
