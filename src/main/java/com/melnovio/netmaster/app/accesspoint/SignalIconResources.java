/*
 * Maps signal readings to drawable ids: a Wi-Fi percent is bucketed into five bars, and a cellular
 * SignalStrength level indexes five bar icons; the sub-icon methods return the same ids.
 */
package com.melnovio.netmaster.app.accesspoint;

import android.telephony.SignalStrength;

import com.melnovio.netmaster.R;

/**
 * Level icons for a Wi-Fi signal percent and for a cellular signal. The sub icon is the same
 * level icon, shown in the signal card.
 */
public class SignalIconResources {
    private static final int[] WIFI_ICONS = {R.drawable.wifi_0, R.drawable.wifi_1, R.drawable.wifi_2,
            R.drawable.wifi_3, R.drawable.wifi_4};
    private static final int[] MOBILE_ICONS = {R.drawable.signal_1, R.drawable.signal_2, R.drawable.signal_3,
            R.drawable.signal_4, R.drawable.signal_5};

    /**
     * Each 20 points is one bar: 0-19 gives wifi_0, 80-100 gives wifi_4.
     */
    public static int getLevelIcon(int percent) {
        // Example: 55 / 20 = 2 gives wifi_2. Values below 0 clamp to index 0 and values above 100
        // clamp to index 4.
        return WIFI_ICONS[Math.max(0, Math.min(percent / 20, 4))];
    }

    public static int getLevelSubIcon(int percent) {
        return getLevelIcon(percent);
    }

    /**
     * Levels 0-4 give signal_1 to signal_5. An unknown strength shows full bars.
     */
    public static int getMobileLevelIcon(SignalStrength signalStrength) {
        // getLevel() is used directly as the index, so it must stay within 0 to 4.
        return MOBILE_ICONS[signalStrength == null ? 4 : signalStrength.getLevel()];
    }

    public static int getMobileLevelSubIcon(SignalStrength signalStrength) {
        return getMobileLevelIcon(signalStrength);
    }
}
