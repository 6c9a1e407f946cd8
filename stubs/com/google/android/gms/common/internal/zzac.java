// Stands in for Play services' Preconditions.
package com.google.android.gms.common.internal;

public final class zzac {
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
