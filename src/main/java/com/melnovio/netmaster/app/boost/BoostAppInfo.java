/*
 * A mutable record for one app in the boost list. The name, total bytes, icon and package are
 * fixed at construction, while delta and checked are changed by callers.
 */
package com.melnovio.netmaster.app.boost;

import android.graphics.drawable.Drawable;

/**
 * An app in the boost list: its total traffic, the traffic since the last snapshot and whether
 * the user keeps it checked. A new item starts checked.
 */
public class BoostAppInfo {
    private String name;
    /**
     * The total traffic given at construction, never updated here.
     */
    private long bytes;
    private Drawable icon;
    private String packageName;
    /**
     * Stays 0 until setDelta is called.
     */
    private long delta;
    /**
     * Starts true, so every app is included until the user unchecks it.
     */
    private boolean checked = true;

    public BoostAppInfo(String name, long bytes, Drawable icon, String packageName) {
        this.name = name;
        this.bytes = bytes;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public long getBytes() {
        return bytes;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getDelta() {
        return delta;
    }

    public void setDelta(long delta) {
        this.delta = delta;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
