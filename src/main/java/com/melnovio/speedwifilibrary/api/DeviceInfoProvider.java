/*
 * Implemented by the app and passed to SpeedWiFiManager.init. getChannel feeds the channel entry
 * of getSdkConfig.
 */
package com.melnovio.speedwifilibrary.api;

import android.location.Location;

/**
 * Hands the Wi-Fi library what it knows of the device and the app.
 */
public interface DeviceInfoProvider {
    String getDeviceId();

    Location getLocation();

    String getDeviceInfo();

    String getChannel();
}
