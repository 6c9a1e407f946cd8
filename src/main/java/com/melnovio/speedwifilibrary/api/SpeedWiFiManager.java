/*
 * Static facade over ConnectivityManager and WifiManager. init must run first: it stores the
 * application context, provider and reporter that later calls use. It also registers a
 * connectivity receiver that reports each change and then fans it out to the WiFiStateListeners.
 * The connection helpers query the active network on every call, and refresh requests a new scan.
 * testDelay times TCP connects to a configured host in the background and reports on the main
 * thread.
 */
package com.melnovio.speedwifilibrary.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.melnovio.netmaster.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point of the Wi-Fi library: connection state, Wi-Fi scans, the delay test and the
 * listeners told of network state changes.
 */
public class SpeedWiFiManager {
    /**
     * Number of connect attempts per delay test.
     */
    private static final int DELAY_ROUNDS = 4;
    /**
     * Package-visible so SpeedWiFiAccessPointManager can read preferences and reach the
     * WifiManager.
     */
    static Context context;
    private static DeviceInfoProvider deviceInfoProvider;
    private static EventReporter eventReporter;
    /**
     * Copy-on-write, so the receiver can iterate while other threads add or remove listeners; a
     * change made during a broadcast takes effect from the next one.
     */
    private static final List<WiFiStateListener> listeners = new CopyOnWriteArrayList<>();

    public static boolean init(Context appContext, DeviceInfoProvider provider, EventReporter reporter) {
        // Keeping the application context means the receiver below is not tied to the caller's
        // lifetime.
        context = appContext.getApplicationContext();
        deviceInfoProvider = provider;
        eventReporter = reporter;
        // This receiver is never unregistered, so it stays for the life of the process.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // Broadcasts without network info are ignored entirely, and the reporter does not
                // see them either.
                if (info == null) {
                    return;
                }
                eventReporter.onEvent("network", info.getTypeName() + " " + info.getDetailedState());
                for (WiFiStateListener listener : listeners) {
                    listener.onNetworkStateChanged(info.getDetailedState());
                    // Only a Wi-Fi network that is not connected triggers onWiFiDisconnected,
                    // after the state callback; mobile changes reach only onNetworkStateChanged.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI && !info.isConnected()) {
                        listener.onWiFiDisconnected();
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return true;
    }

    public static String getSdkStatus() {
        // Reflects only whether the Wi-Fi radio is on, not whether a network is connected.
        return wifiManager().isWifiEnabled() ? "wifi_enabled" : "wifi_disabled";
    }

    public static String getSdkConfig() {
        // Gives channel=<provider channel>,delay=<host>:<port>, with host and port from resources.
        return "channel=" + deviceInfoProvider.getChannel() + ",delay=" + context.getString(R.string.setting_delay_host)
                + ":" + context.getResources().getInteger(R.integer.setting_delay_port);
    }

    public static NetworkInfo getActiveNetworkInfo() {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        // isConnected runs first, so the second lookup of the active network happens only after a
        // connected one was seen.
        return isConnected() && getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected() {
        return isConnected() && getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static WifiInfo getConnectionInfo() {
        return wifiManager().getConnectionInfo();
    }

    /**
     * Starts a Wi-Fi scan; SpeedWiFiAccessPointManager reads its results.
     */
    public static void refresh() {
        // The scan finishes later, and SpeedWiFiAccessPointManager sees the new results only after
        // it completes.
        wifiManager().startScan();
    }

    /**
     * Times TCP connects to the delay host on a worker thread: the average in ms to 0.1 ms.
     */
    public static void testDelay(Context ctx, final DelayListener listener) {
        final String host = ctx.getString(R.string.setting_delay_host);
        final int port = ctx.getResources().getInteger(R.integer.setting_delay_port);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long total = 0;
                int answered = 0;
                // Rounds run in sequence and each connect waits at most 3000 ms, so a silent host
                // takes about 12 s plus name resolution.
                for (int i = 0; i < DELAY_ROUNDS; i++) {
                    long start = System.nanoTime();
                    // Try-with-resources closes each socket right after connecting, so only the
                    // connect time is measured. A failed round adds nothing to total and answered.
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(host, port), 3000);
                        total += System.nanoTime() - start;
                        answered++;
                    } catch (IOException e) {
                    }
                }
                final int status = answered > 0 ? 0 : -1;
                // total is in ns: dividing by 1e5 gives tenths of a ms, which are rounded, then
                // /10 gives ms. Example: 3 rounds totalling 61230000 ns give 612.3 / 3 = 204.1,
                // rounded to 204, so 20.4 ms.
                final float avg = answered > 0 ? Math.round(total / 1e5 / answered) / 10f : 0;
                // Posted to the main looper so that the listener can touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDelayMeasured(status, avg);
                    }
                });
            }
        }).start();
    }

    public static void addListener(WiFiStateListener listener) {
        // Duplicates are allowed, so a listener added twice is called twice for each change.
        listeners.add(listener);
    }

    public static void removeListener(WiFiStateListener listener) {
        // Removes a single occurrence.
        listeners.remove(listener);
    }

    static WifiManager wifiManager() {
        // Looked up from the stored context on every call, so init must have run first or this
        // throws NullPointerException.
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
}
