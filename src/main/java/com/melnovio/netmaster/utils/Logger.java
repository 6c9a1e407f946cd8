/*
 * Static logging over android.util.Log. The shared startTime uses 0 to mean stopped, so init
 * starts the clock only when it is stopped, and a repeated init keeps the first start.
 */
package com.melnovio.netmaster.utils;

import android.os.SystemClock;
import android.util.Log;

/**
 * android.util.Log under the app's tag. init starts the clock that trace reports against, reset
 * stops it.
 */
public class Logger {
    private static final String TAG = "NetMaster";
    private static long startTime;

    public static void init() {
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public static void reset() {
        startTime = 0;
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Logs the calling method and the milliseconds since init (0 when the clock is stopped).
     */
    public static void trace() {
        long elapsed = startTime == 0 ? 0 : SystemClock.elapsedRealtime() - startTime;
        // Element 0 of a new Throwable's stack trace is trace itself, so element 1 is the caller,
        // printed as its class, method, file and line.
        Log.d(TAG, new Throwable().getStackTrace()[1] + " +" + elapsed + "ms");
    }
}
