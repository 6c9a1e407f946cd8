/*
 * Builds simulated device state through Robolectric shadows and gives the tests bounded waits.
 * connect sets a connected NetworkInfo as the active network. When asked, it also broadcasts the
 * change and runs the main looper, so receivers react before it returns. wifi builds on connect
 * and also sets the WifiManager connection and scan list. window and nextActivity read back what
 * the app did: an overlay view added through the window manager, or the next activity it started.
 */
package com.melnovio.netmaster;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.melnovio.netmaster.app.config.RemoteConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device state and waits the tests share.
 */
public class TestHelper {

    /** Waits (bounded) for the fetch of the remote flags. */
    public static void awaitFlag(String flag) throws InterruptedException {
        // Polls at most 200 times at 50 ms, about 10 s, so a flag that never turns true ends the
        // wait instead of hanging the test.
        for (int i = 0; i < 200 && !RemoteConfig.getInstance().getBoolean(flag, false); i++) Thread.sleep(50);
        // The assertion after the loop makes a timeout fail here, not at some later step for an
        // unclear reason.
        assertTrue(RemoteConfig.getInstance().getBoolean(flag, false));
    }

    /** A connected network becomes the active one; broadcast tells the receivers. */
    public static void connect(int type, String ssid, boolean broadcast) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // The extra info carries the network name, as a connected network reports it.
        shadowOf(info).setExtraInfo(ssid);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        if (broadcast) {
            // The idleMainLooper call below runs the queued receivers, so their effects are
            // visible when connect returns.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            ShadowLooper.idleMainLooper();
        }
    }

    /** Connected to the Wi-Fi ssid through the access point bssid; the scan finds the given ones. */
    public static void wifi(String ssid, String bssid, ScanResult... scan) {
        // The extra info gets the SSID in quotes, while WifiInfo below gets it as given, so with
        // "Home" the two read "\"Home\"" and "Home". No broadcast is sent.
        connect(ConnectivityManager.TYPE_WIFI, "\"" + ssid + "\"", false);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        ShadowWifiManager wifi = shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
        wifi.setConnectionInfo(info);
        // Replaces the whole scan list, and calling with no results leaves it empty.
        wifi.setScanResults(Arrays.asList(scan));
    }

    /** The overlay window holding the view id, or null. */
    public static View window(int id) {
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Returns the first added root view whose tree contains id, so with two windows holding
        // the same id the earlier one wins.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(id) != null) return view;
        }
        return null;
    }

    public static String nextActivity() {
        // getNextStartedActivity removes the intent it returns, so two calls report two different
        // starts, and null means none is left.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }
}
