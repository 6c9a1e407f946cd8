// Stands in for Play services' ListenerHolders: makes the holder or the key of a listener.
package com.google.android.gms.internal;

import android.os.Looper;

public final class zzabi {
    public static <L> zzabh<L> a(L listener, Looper looper, String type) {
        return new zzabh<L>(listener, looper, type);
    }

    public static <L> zzabh.zzb<L> a(L listener, String type) {
        return new zzabh.zzb<L>(listener, type);
    }
}
