// Stands in for Play services' Api: zzb is the connected client an API's calls run on.
package com.google.android.gms.common.api;

public final class Api {
    public interface zzb {
    }
}
