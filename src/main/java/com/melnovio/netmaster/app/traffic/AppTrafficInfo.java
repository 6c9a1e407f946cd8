/*
 * A value holder: its fields are set only by the constructor and have no setters, so
 * TrafficManager makes a new instance whenever it needs different bytes.
 */
package com.melnovio.netmaster.app.traffic;

import android.graphics.drawable.Drawable;

/**
 * An app and the bytes it received and sent over the measured span.
 */
public class AppTrafficInfo {
    private String name;
    private String packageName;
    private Drawable icon;
    /**
     * Received plus sent, over whichever span the producer measured: since boot, since a snapshot,
     * or one day.
     */
    private long trafficBytes;

    public AppTrafficInfo(String name, String packageName, Drawable icon, long trafficBytes) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.trafficBytes = trafficBytes;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getTrafficBytes() {
        return trafficBytes;
    }
}
