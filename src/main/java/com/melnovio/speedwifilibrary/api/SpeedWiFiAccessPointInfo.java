/*
 * Snapshot that SpeedWiFiAccessPointManager builds from one ScanResult. Every field is fixed
 * except checked, which is read from preferences here and saved back only through
 * updateAccessPoint.
 */
package com.melnovio.speedwifilibrary.api;

import android.content.SharedPreferences;
import android.net.wifi.ScanResult;

/**
 * One access point of a Wi-Fi scan: name, signal level 0-100, security and the checked mark.
 */
public class SpeedWiFiAccessPointInfo {
    /**
     * Package-visible so the manager can match the BSSID of the current connection.
     */
    final String bssid;
    private final String ssid;
    private final String capabilities;
    private final int level;
    private boolean checked;

    SpeedWiFiAccessPointInfo(ScanResult result, SharedPreferences checkedMarks) {
        bssid = result.BSSID;
        ssid = result.SSID == null ? "" : result.SSID;
        capabilities = result.capabilities == null ? "" : result.capabilities;
        // Maps dBm to 0-100: -100 dBm or weaker gives 0, -55 or stronger gives 100, and -77 gives
        // 23*100/45 = 51.
        level = Math.max(0, Math.min(100, (result.level + 100) * 100 / 45));
        // Marks are keyed by SSID, so every network sharing a name shares one mark.
        checked = checkedMarks.getBoolean(ssid, false);
    }

    public String getSsid() {
        return ssid;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSecured() {
        // Matches any of these tokens anywhere in the capability string; an open network matches
        // none.
        return capabilities.matches(".*(WEP|PSK|EAP|SAE|OWE).*");
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
