/*
 * Callback interface for network state changes, given the detailed state as
 * android.net.NetworkInfo defines it.
 */
package com.melnovio.speedwifilibrary.api;

import android.net.NetworkInfo;

/**
 * Told of each network state change; onWiFiDisconnected follows when Wi-Fi went down.
 */
public interface WiFiStateListener {
    void onNetworkStateChanged(NetworkInfo.DetailedState state);

    void onWiFiDisconnected();
}
