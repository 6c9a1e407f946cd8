/*
 * Reads identity values from system settings, and from the build constants and display metrics.
 * Both settings lookups fall back to the text "NONE", so callers never receive null or an empty
 * string.
 */
package com.melnovio.netmaster.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * The device's id, user-given name and a short description.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An absent or empty ANDROID_ID becomes "NONE".
        return id == null || id.isEmpty() ? "NONE" : id;
    }

    /**
     * The name the user gave the device in settings, or "NONE".
     */
    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        return name == null || name.isEmpty() ? "NONE" : name;
    }

    public static String getDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The pixel size comes from the current display metrics, so width and height swap when the
        // orientation changes.
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + ", " + metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
