/*
 * Turns the WifiManager's latest scan results into SpeedWiFiAccessPointInfo objects on every call,
 * without caching, so what it returns follows each scan that SpeedWiFiManager.refresh starts. It
 * relies on SpeedWiFiManager.init having set the shared context. Checked marks live in one private
 * preferences file keyed by SSID. scan reads them into each object, and updateAccessPoint writes
 * one back.
 */
package com.melnovio.speedwifilibrary.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Access points of the latest Wi-Fi scan. The checked mark of each network is kept in preferences.
 */
public class SpeedWiFiAccessPointManager {
    private static final String PREFS = "speedwifi_checked";
    /**
     * Created when the class loads. It holds no state, so every call reads fresh data.
     */
    private static final SpeedWiFiAccessPointManager instance = new SpeedWiFiAccessPointManager();

    public static SpeedWiFiAccessPointManager getInstance() {
        return instance;
    }

    /**
     * Nearby networks, each name once at its strongest signal, strongest first.
     */
    public List<SpeedWiFiAccessPointInfo> getAccessPoints() {
        Map<String, SpeedWiFiAccessPointInfo> byName = new HashMap<>();
        for (SpeedWiFiAccessPointInfo info : scan()) {
            SpeedWiFiAccessPointInfo known = byName.get(info.getSsid());
            // Networks with an empty SSID are dropped. For a repeated name the higher level wins,
            // and on a tie the first one scanned stays.
            if (!info.getSsid().isEmpty() && (known == null || known.getLevel() < info.getLevel())) {
                byName.put(info.getSsid(), info);
            }
        }
        List<SpeedWiFiAccessPointInfo> list = new ArrayList<>(byName.values());
        Collections.sort(list, new Comparator<SpeedWiFiAccessPointInfo>() {
            @Override
            public int compare(SpeedWiFiAccessPointInfo a, SpeedWiFiAccessPointInfo b) {
                // Levels are 0-100, so the subtraction cannot overflow. Equal levels keep the
                // HashMap's unspecified order.
                return b.getLevel() - a.getLevel();
            }
        });
        return list;
    }

    /**
     * The scanned access point the device is connected to, or null.
     */
    public SpeedWiFiAccessPointInfo getConnectedAccessPoint() {
        WifiInfo connection = SpeedWiFiManager.getConnectionInfo();
        // getSSID wraps a named network in double quotes, which are stripped to compare with scan
        // SSIDs. String.valueOf turns null into "null".
        String ssid = String.valueOf(connection.getSSID()).replace("\"", "");
        SpeedWiFiAccessPointInfo sameName = null;
        for (SpeedWiFiAccessPointInfo info : scan()) {
            // An exact BSSID match returns at once. Otherwise the first scanned access point with
            // the same name is returned, which may be another radio of the same network.
            if (info.bssid != null && info.bssid.equalsIgnoreCase(connection.getBSSID())) {
                return info;
            }
            if (sameName == null && info.getSsid().equals(ssid)) {
                sameName = info;
            }
        }
        return sameName;
    }

    public void updateAccessPoint(Context context, SpeedWiFiAccessPointInfo info) {
        // apply writes in the background; the next scan reads the new mark.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(info.getSsid(), info.isChecked()).apply();
    }

    private List<SpeedWiFiAccessPointInfo> scan() {
        SharedPreferences prefs = SpeedWiFiManager.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<SpeedWiFiAccessPointInfo> list = new ArrayList<>();
        List<ScanResult> results = SpeedWiFiManager.wifiManager().getScanResults();
        // A null result list yields an empty list.
        for (int i = 0; results != null && i < results.size(); i++) {
            list.add(new SpeedWiFiAccessPointInfo(results.get(i), prefs));
        }
        return list;
    }
}
