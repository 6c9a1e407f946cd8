/*
 * Holds two totals read together by getTrafficStats; subtracting two instances gives the bytes
 * moved between the reads.
 */
package com.melnovio.netmaster.app.traffic;

/**
 * The device's received and sent byte totals at one moment.
 */
public class TrafficStats2 {
    private long rxBytes;
    private long txBytes;

    public TrafficStats2(long rxBytes, long txBytes) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public long getTxBytes() {
        return txBytes;
    }
}
