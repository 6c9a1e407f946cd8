/*
 * Parcelable Result wrapping one Status, written through zzasa and read back through CREATOR. It
 * is the payload of the zzasc callback, whose Status zzary.zzb unwraps; the shared instance a
 * wraps Status.a.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class zzarz extends com.google.android.gms.common.internal.safeparcel.zza implements Result {
    public static final zzarz a = new zzarz(Status.a);
    public static final Parcelable.Creator<zzarz> CREATOR = new zzasa();
    private final Status b;

    public zzarz(Status status) {
        this.b = status;
    }

    @Override
    public Status a() {
        return this.b;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        zzasa.a(this, out, flags);
    }
}
