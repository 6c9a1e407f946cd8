// Stands in for the ads SDK's flags: each flag answers its default value.
package com.google.android.gms.internal;

public final class zzgd<T> {
    public static final zzgd<Boolean> bJ = new zzgd<Boolean>(false);
    public static final zzgd<Boolean> bO = new zzgd<Boolean>(false);
    public static final zzgd<Boolean> bP = new zzgd<Boolean>(false);
    private final T value;

    private zzgd(T value) {
        this.value = value;
    }

    public T c() {
        return value;
    }
}
