// Stands in for the ads SDK's touch data of one motion event (null where not read).
package com.google.android.gms.internal;

public class zzbe {
    public Long d;
    public Long e;
    public Long g;
    public Long h;
}
