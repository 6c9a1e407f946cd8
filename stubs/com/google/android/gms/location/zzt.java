// Stands in for Play services' RemoveGeofencingRequest: removes the geofences of a PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;

public final class zzt {
    private final PendingIntent intent;

    public zzt(PendingIntent intent) {
        this.intent = intent;
    }

    public PendingIntent a() {
        return intent;
    }
}
