/*
 * Follows the daily traffic list from the Tool page to its own screen, using per-uid mobile data
 * published through NetStatsService. The test grants the phone-state permission and the
 * usage-stats app op, installs three packages and publishes today's bytes. It then waits on the
 * main looper for the lists, which fill asynchronously, before reading rows.
 */
package com.melnovio.netmaster.app.activities;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.traffic.NetStatsService;
import com.melnovio.netmaster.utils.ShadowUidTraffic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyTrafficActivityTest {

    @After
    public void removeNetStats() {
        // Removes the published statistics so a later test in the same process starts without
        // them.
        NetStatsService.remove();
    }

    @Test
    public void listsTodaysTrafficOfEveryAppLargestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowUidTraffic.install("com.example.Maps", 10101, 0);
        ShadowUidTraffic.install("com.example.Mail", 10102, 0);
        ShadowUidTraffic.install("com.example.News", 10103, 0);
        // Today's mobile data per uid; uid 10999 has no package (a removed app) and is left out.
        NetStatsService.publish(10101, 5000, 1000, Process.myUid(), 700, 300, 10102, 40000, 2000,
                10103, 9000, 0, 10999, 80000, 0);

        // The Tool page shows the top three; its header opens the full list.
        WFActivity main = Robolectric.buildActivity(WFActivity.class).setup().get();
        View header = main.findViewById(R.id.wfsdk_daily_traffic_list_header);
        // The header gets its click listener only once the data has loaded, so the loop polls up
        // to 100 times, with 20 ms of real time and a looper idle each.
        for (int i = 0; i < 100 && !header.hasOnClickListeners(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Four uids have a package, but only three rows reach the Tool page list.
        assertEquals(3, ((ListView) main.findViewById(R.id.wfsdk_tool_daily_traffic_list)).getAdapter().getCount());
        header.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DailyTrafficActivity.class.getName(), next.getComponent().getClassName());

        DailyTrafficActivity activity = Robolectric.buildActivity(DailyTrafficActivity.class, next).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.main_list);
        // The full list also fills asynchronously; the same bounded wait runs until the adapter
        // has rows.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, activity.findViewById(R.id.main_loading).getVisibility());
        // A ListView creates its row views only during layout, so it is measured and laid out at
        // 1000 by 1000 before its children are read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()).append(' ')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.traffic)).getText()).append(';');
        }
        // Sorted by total bytes: Mail 40000 + 2000 = 42000, News 9000, Maps 5000 + 1000 = 6000,
        // this app 700 + 300 = 1000, each shown in kB of 1000 bytes.
        assertEquals("Mail 42.00 kB;News 9.00 kB;Maps 6.00 kB;NetMaster 1.00 kB;", rows.toString());
    }
}
