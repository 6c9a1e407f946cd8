/*
 * Callback interface that testDelay invokes exactly once per call, after all rounds finish.
 */
package com.melnovio.speedwifilibrary.api;

/**
 * Result of SpeedWiFiManager.testDelay, on the main thread: status 0 with the average round trip
 * in ms, or -1 (and 0) when no round trip was answered.
 */
public interface DelayListener {
    void onDelayMeasured(int status, float avg);
}
