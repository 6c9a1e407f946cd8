// Stands in for Play services' Status: a call's status code, 0 for success.
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final Status a = new Status(0);
    private final int code;

    public Status(int code) {
        this.code = code;
    }

    public int getStatusCode() {
        return code;
    }

    @Override
    public Status a() {
        return this;
    }
}
