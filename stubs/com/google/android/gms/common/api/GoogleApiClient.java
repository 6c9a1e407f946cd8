// Stands in for Play services' GoogleApiClient: connects the location client and runs the calls queued on it.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.internal.zzaad;
import com.google.android.gms.internal.zzash;

public class GoogleApiClient {
    private final Context context;
    private zzash client;

    public GoogleApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void connect() {
        // Connects at once and reports nothing; GoogleApiClient connects asynchronously and calls
        // back when it is done.
        if (client == null) {
            client = new zzash(context);
        }
    }

    /** The connected location client, or null. */
    public zzash a() {
        return client;
    }

    /** Runs the call on the connected client; without one it fails with status 17 (API not connected). */
    public <T extends zzaad.zza> T b(T call) {
        call.c(client);
        return call;
    }
}
