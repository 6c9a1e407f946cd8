/*
 * Shows a list of per-app traffic for the current day. onCreate sets up an empty adapter and
 * queues the daily query on TrafficManager's executor. The query's result comes back through a
 * Handler message, which hides the loading view and fills the adapter on the UI thread.
 */
package com.melnovio.netmaster.app.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.traffic.AppTrafficInfo;
import com.melnovio.netmaster.app.traffic.TrafficListAdapter;
import com.melnovio.netmaster.app.traffic.TrafficManager;
import com.melnovio.netmaster.base.BaseActivity;

import java.util.Date;
import java.util.List;

/**
 * Lists today's traffic of every app.
 */
public class DailyTrafficActivity extends BaseActivity
{
    private TrafficListAdapter trafficAdapter;

    /**
     * The Handler is created on the UI thread, so handleMessage can touch views safely.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            findViewById(R.id.main_loading).setVisibility(View.GONE);
            // msg.obj carries the list that getDailyTraffic returned on the worker.
            trafficAdapter.setData((List<AppTrafficInfo>) msg.obj);
            trafficAdapter.notifyDataSetChanged();
        }
    };

    public DailyTrafficActivity()
    {
        super(R.layout.main_list_activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.main_title)).setText(R.string.main_daily_traffic_title);
        // Starts with null data; the handler sets the real list once the query finishes.
        trafficAdapter = new TrafficListAdapter(this, R.layout.wfsdk_daily_traffic_top_list_item, null);
        ((ListView) findViewById(R.id.main_list)).setAdapter(trafficAdapter);
        // The traffic query runs off the UI thread, and only its result is posted back to the
        // handler.
        TrafficManager.getInstance(this).execute(new Runnable()
        {
            @Override
            public void run()
            {
                handler.sendMessage(handler.obtainMessage(0,
                        TrafficManager.getInstance(DailyTrafficActivity.this).getDailyTraffic(new Date())));
            }
        });
    }
}
