/*
 * A started service that listens for Wi-Fi scan results while it lives. When the device is not on
 * Wi-Fi, it looks through the access points for the first unsecured one and posts a notification
 * naming it. Tapping that notification opens WFActivity with the CONNECT action.
 */
package com.melnovio.netmaster.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.activities.WFActivity;
import com.melnovio.speedwifilibrary.api.SpeedWiFiAccessPointInfo;
import com.melnovio.speedwifilibrary.api.SpeedWiFiAccessPointManager;
import com.melnovio.speedwifilibrary.api.SpeedWiFiManager;

/**
 * While Wi-Fi is not connected, notifies when a scan finds an open access point; a tap opens the
 * Wi-Fi page to connect.
 */
public class WifiFreeAPNotificationService extends Service
{
    /**
     * A fixed id, so a later free access point replaces the earlier notice rather than adding
     * another.
     */
    private static final int NOTIFICATION_ID = 2;

    private BroadcastReceiver scanReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Nothing is posted while Wi-Fi is connected.
            if (SpeedWiFiManager.isWifiConnected())
            {
                return;
            }
            for (SpeedWiFiAccessPointInfo info : SpeedWiFiAccessPointManager.getInstance().getAccessPoints())
            {
                if (!info.isSecured())
                {
                    WifiNotificationService.notify(context, NOTIFICATION_ID, getString(R.string.main_free_ap, info.getSsid()),
                            new Intent(context, WFActivity.class).setAction("CONNECT"), false);
                    // Only the first open access point in the list is announced per scan.
                    return;
                }
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so it lives exactly as long as the
        // service.
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(scanReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
