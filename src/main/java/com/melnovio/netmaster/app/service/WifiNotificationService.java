/*
 * A started service that keeps one ongoing notification showing the Wi-Fi SSID or a disconnected
 * text. It refreshes the notification on every Wi-Fi network or state broadcast and on each start.
 * Its static notify() builds and posts notifications for the other services too. On O and later
 * that helper first creates the low-importance "netmaster" channel.
 */
package com.melnovio.netmaster.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.activities.WFActivity;
import com.melnovio.speedwifilibrary.api.SpeedWiFiManager;

/**
 * Keeps an ongoing notification that tells the Wi-Fi state.
 */
public class WifiNotificationService extends Service
{
    /**
     * Shared id space with the other services, which use 2 and 3.
     */
    private static final int NOTIFICATION_ID = 1;

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Every matching broadcast rebuilds the text from the current connection state.
            update();
        }
    };

    /**
     * Posts a notification of the app's channel; a tap opens the given activity intent.
     */
    static void notify(Context context, int id, String text, Intent intent, boolean ongoing)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel whose id already exists does not fail, so this runs on every
            // call.
            manager.createNotificationChannel(new NotificationChannel("netmaster",
                    context.getString(R.string.main_channel_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, "netmaster");
        } else
        {
            builder = new Notification.Builder(context);
        }
        // NEW_TASK is needed because the activity starts from outside an activity; SINGLE_TOP
        // reuses an instance already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        builder.setSmallIcon(R.drawable.ic_wifi).setContentTitle(context.getString(R.string.app_name))
                .setContentText(text).setOngoing(ongoing).setAutoCancel(!ongoing)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Posting with an id already shown replaces that notification.
        manager.notify(id, builder.build());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Both connection changes and Wi-Fi on/off changes trigger a refresh.
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The first post happens here, because no broadcast may come for a while.
        update();
        return START_STICKY;
    }

    private void update()
    {
        String text = SpeedWiFiManager.isWifiConnected()
                ? getString(R.string.main_wifi_connected, SpeedWiFiManager.getConnectionInfo().getSSID())
                : getString(R.string.main_wifi_disconnected);
        // Ongoing, so the user cannot swipe the notification away while the service runs.
        notify(this, NOTIFICATION_ID, text, new Intent(this, WFActivity.class), true);
    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(wifiReceiver);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
