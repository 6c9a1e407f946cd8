// Stands in for Play services' parcel code of zzarz: writes and reads its Status.
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public class zzasa implements Parcelable.Creator<zzarz> {
    static void a(zzarz result, Parcel out, int flags) {
        out.writeInt(result.a().getStatusCode());
    }

    @Override
    public zzarz createFromParcel(Parcel in) {
        return new zzarz(new Status(in.readInt()));
    }

    @Override
    public zzarz[] newArray(int size) {
        return new zzarz[size];
    }
}
