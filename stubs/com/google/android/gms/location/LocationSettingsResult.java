// Stands in for Play services' LocationSettingsResult: the Status of a location settings check, parcelled.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.zza;

public final class LocationSettingsResult extends zza implements Result {
    public static final Parcelable.Creator<LocationSettingsResult> CREATOR = new Parcelable.Creator<LocationSettingsResult>() {
        @Override
        public LocationSettingsResult createFromParcel(Parcel in) {
            return new LocationSettingsResult(new Status(in.readInt()));
        }

        @Override
        public LocationSettingsResult[] newArray(int size) {
            return new LocationSettingsResult[size];
        }
    };
    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status a() {
        return status;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the code is parcelled, dropping any message or resolution, while Play services
        // parcels the whole Status and the settings states.
        out.writeInt(status.getStatusCode());
    }
}
