/*
 * A started service that keeps a self-rescheduling hourly loop on a main-thread Handler. MSG_QUERY
 * starts the day's traffic query on TrafficManager's executor when usage access is granted, and
 * schedules the next query. The worker posts the total back as MSG_REPORT, which posts a
 * notification only when the setting allows. Each start restarts the loop at once, and destroy
 * clears all messages and the notification.
 */
package com.melnovio.netmaster.app.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Formatter;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.activities.DailyTrafficActivity;
import com.melnovio.netmaster.app.traffic.TrafficManager;
import com.melnovio.netmaster.utils.CommonHelper;

import java.util.Date;

/**
 * Notifies today's data use, refreshed every hour while it runs.
 */
public class DataReportNotificationService extends Service
{
    /**
     * Differs from the ids 1 and 2 of the other Wi-Fi services, so their notifications do not
     * replace each other.
     */
    private static final int NOTIFICATION_ID = 3;
    private static final int MSG_QUERY = 1;
    private static final int MSG_REPORT = 2;

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_QUERY)
            {
                // Without usage access no query runs this hour, but the loop still reschedules
                // below.
                if (TrafficManager.hasUsageAccess(DataReportNotificationService.this))
                {
                    TrafficManager.getInstance(DataReportNotificationService.this).execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Runs on the executor; the total is computed from that day's per-app
                            // list.
                            long total = TrafficManager.getTotal(TrafficManager.getInstance(DataReportNotificationService.this)
                                    .getDailyTraffic(new Date()));
                            // The total travels boxed as a Long in msg.obj.
                            handler.sendMessage(handler.obtainMessage(MSG_REPORT, total));
                        }
                    });
                }
                // 60 * 60 * 1000 = 3,600,000 ms, one hour.
                handler.sendEmptyMessageDelayed(MSG_QUERY, 60 * 60 * 1000);
            } else if (CommonHelper.isShowDataReportNotification())
            {
                // Non-ongoing, so the notification can be swiped away and clears on tap; the tap
                // opens the daily traffic list.
                WifiNotificationService.notify(DataReportNotificationService.this, NOTIFICATION_ID,
                        getString(R.string.main_data_today, Formatter.formatFileSize(DataReportNotificationService.this, (Long) msg.obj)),
                        new Intent(DataReportNotificationService.this, DailyTrafficActivity.class), false);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Removing the pending query first keeps repeated starts from running parallel loops.
        handler.removeMessages(MSG_QUERY);
        handler.sendEmptyMessage(MSG_QUERY);
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // A null token drops every pending query and report, ending the loop.
        handler.removeCallbacksAndMessages(null);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
