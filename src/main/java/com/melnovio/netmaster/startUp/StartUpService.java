/*
 * A started service that is kept running and recreated after being killed. onCreate starts each
 * optional notification service only when its CommonHelper setting is on, then registers the
 * unlock monitor and a connectivity receiver. Each connectivity broadcast hands one NetworkInfo to
 * WifiNotifier first and then to FloatingSpeedWindow. onDestroy removes that receiver again.
 * Binding is refused.
 */
package com.melnovio.netmaster.startUp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.melnovio.netmaster.app.notify.FloatingSpeedWindow;
import com.melnovio.netmaster.app.notify.UnlockMonitor;
import com.melnovio.netmaster.app.notify.WifiNotifier;
import com.melnovio.netmaster.app.service.DataReportNotificationService;
import com.melnovio.netmaster.app.service.WifiFreeAPNotificationService;
import com.melnovio.netmaster.app.service.WifiNotificationService;
import com.melnovio.netmaster.utils.CommonHelper;

/**
 * Long-running service: starts the notification services whose settings are on, listens for
 * unlocks and hands each connectivity change to the Wi-Fi prompts and the floating speed window.
 */
public class StartUpService extends Service {
    /**
     * Held in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is passed on unchecked, so both consumers receive whatever the broadcast
            // carried, including null.
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            WifiNotifier.getInstance().onNetworkChanged(info);
            FloatingSpeedWindow.getInstance().updateIcon(info, true);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Settings are read only once, at creation; changing them later neither starts nor stops
        // these services from here.
        if (CommonHelper.isShowNotification())
            startService(new Intent(this, WifiNotificationService.class));
        if (CommonHelper.isShowFreeApNotification())
            startService(new Intent(this, WifiFreeAPNotificationService.class));
        if (CommonHelper.isShowDataReportNotification())
            startService(new Intent(this, DataReportNotificationService.class));
        UnlockMonitor.getInstance().register(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and onCreate then
        // repeats the service starts and the registrations.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Must pair with the registration in onCreate, because unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound: returning null refuses every bind request.
        return null;
    }
}
