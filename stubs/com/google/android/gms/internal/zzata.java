// Stands in for Play services' Looper helper: the given Looper, else the calling thread's.
package com.google.android.gms.internal;

import android.os.Looper;

public final class zzata {
    public static Looper a() {
        return Looper.myLooper();
    }

    public static Looper a(Looper looper) {
        return looper != null ? looper : a();
    }
}
