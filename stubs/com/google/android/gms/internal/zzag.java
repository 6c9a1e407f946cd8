// Stands in for the ads SDK's signal message: the serialized signal.
package com.google.android.gms.internal;

public final class zzag {
    public static class zza {
        final byte[] a;

        public zza(byte[] serialized) {
            this.a = serialized;
        }

        /** Serialized size. */
        public int g() {
            return a.length;
        }
    }
}
