/*
 * A Robolectric test of the Wi-Fi page. It fills a shared scan list through ap(), sets a connected
 * network and marks it checked in the access-point library, then opens WFActivity with a CONNECT
 * intent. It checks the location permission request, the rows rebuilt after the grant, and what
 * tapping an open or a secured network does. rows() lays the list out and encodes every row as
 * text, so one string comparison covers order, dedup, bold, lock and checked marks.
 */
package com.melnovio.netmaster.app.tool;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.activities.WFActivity;
import com.melnovio.speedwifilibrary.api.SpeedWiFiAccessPointInfo;
import com.melnovio.speedwifilibrary.api.SpeedWiFiAccessPointManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiFragmentTest {
    /**
     * Every ap() call appends here, and the list is handed to the shadow again after each change.
     */
    private final List<ScanResult> scan = new ArrayList<ScanResult>();

    @Test
    public void listsNearbyNetworksAsksForLocationAndJoinsAnOpenOne() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ShadowWifiManager wifi = shadowOf(manager);
        // Each name once at its strongest, strongest first; a nameless network is left out.
        ap("CafeFree", "aa:00:00:00:00:02", "[ESS]", -75);
        ap("Home", "aa:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50);
        ap("CafeFree", "aa:00:00:00:00:03", "[ESS]", -70);
        ap("", "aa:00:00:00:00:04", "[ESS]", -40);
        wifi.setScanResults(scan);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setSSID("Home");
        shadowOf(connection).setBSSID("aa:00:00:00:00:01");
        wifi.setConnectionInfo(connection);
        // The network check marks the network it checked.
        SpeedWiFiAccessPointInfo home = SpeedWiFiAccessPointManager.getInstance().getConnectedAccessPoint();
        home.setChecked(true);
        SpeedWiFiAccessPointManager.getInstance().updateAccessPoint(app, home);

        WFActivity activity = Robolectric.buildActivity(WFActivity.class, new Intent("CONNECT")).setup().get();
        // The location request is asserted only after window focus and an idle looper.
        activity.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ListView list = (ListView) activity.findViewById(R.id.main_list);
        // CafeFree appears once (the -70 entry beats the -75 one), the nameless entry is dropped
        // despite the strongest level, and the connected Home is bold, locked by its WPA2 flags,
        // and checked.
        assertEquals("Home bold lock checked;CafeFree;", rows(list));

        // Once granted, a new scan starts and its results fill the page.
        ap("Library", "aa:00:00:00:00:05", "[WPA2-PSK-CCMP][ESS]", -80);
        wifi.setScanResults(scan);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        // Library at -80 comes last, and it is locked.
        assertEquals("Home bold lock checked;CafeFree;Library lock;", rows(list));

        // An open network is added and joined; a secured unknown one opens the Wi-Fi settings.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Tapping the open network adds a configuration with the SSID in quotes.
        assertEquals("\"CafeFree\"", manager.getConfiguredNetworks().get(0).SSID);
        // The second element is the boolean passed to enableNetwork.
        assertEquals(Boolean.TRUE, wifi.getLastEnabledNetwork().second);
        // Library is secured and not configured, so the tap opens the system Wi-Fi settings
        // instead.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private void ap(String ssid, String bssid, String capabilities, int rssi) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        // level holds the signal in dBm, so a higher (less negative) value is a stronger network.
        result.level = rssi;
        scan.add(result);
    }

    private static String rows(ListView list) {
        list.measure(0, 0);
        // A ListView creates child rows only when it is laid out; without this step getChildCount
        // would stay 0.
        list.layout(0, 0, 1000, 1000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.wifi_name);
            // Each row becomes "name[ bold][ lock][ checked];", with the marks taken from the
            // typeface style and from view visibility.
            rows.append(name.getText()).append(name.getTypeface() != null && name.getTypeface().getStyle() == Typeface.BOLD ? " bold" : "")
                    .append(row.findViewById(R.id.wifi_lock).getVisibility() == View.VISIBLE ? " lock" : "")
                    .append(row.findViewById(R.id.wifi_checked).getVisibility() == View.VISIBLE ? " checked;" : ";");
        }
        return rows.toString();
    }
}
