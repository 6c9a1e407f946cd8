// Stands in for the ads SDK's failure to read touch or stack data.
package com.google.android.gms.internal;

public class zzba extends Exception {
}
