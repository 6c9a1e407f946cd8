// Stands in for the ads SDK's thread helper.
package com.google.android.gms.internal;

import android.os.Looper;

public final class zzbf {
    public static boolean b() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
