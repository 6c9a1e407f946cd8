/*
 * Passed to SpeedWiFiManager.init, which reports each connectivity broadcast through it.
 */
package com.melnovio.speedwifilibrary.api;

/**
 * Receives the Wi-Fi library's events for the app's analytics.
 */
public interface EventReporter {
    void onEvent(String category, String action);
}
