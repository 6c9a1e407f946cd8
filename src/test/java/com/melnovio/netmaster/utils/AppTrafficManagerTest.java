/*
 * Tests of AppTrafficManager's per-app traffic growth and its boost share, using ShadowUidTraffic
 * for uid byte counts and installed apps. Each test installs apps, takes a baseline, changes byte
 * counts, and then calls compute(), which waits on TaskRunner's worker before reading what the
 * callback collected.
 */
package com.melnovio.netmaster.utils;

import android.Manifest;
import android.content.Context;
import android.text.SpannableString;

import com.melnovio.netmaster.app.boost.BoostAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTraffic.class)
public class AppTrafficManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private List<BoostAppInfo> compute() throws InterruptedException {
        final List<BoostAppInfo> result = new ArrayList<>();
        AppTrafficManager.computeTraffic(context, new AppTrafficManager.TrafficCallback() {
            @Override
            public void onResult(List<BoostAppInfo> deltaLists) {
                result.addAll(deltaLists);
            }
        });
        // The list is read only after every TaskRunner task queued so far has run.
        ShadowUidTraffic.drainWorker();
        return result;
    }

    private static String names(List<BoostAppInfo> apps) {
        String names = "";
        for (BoostAppInfo app : apps) {
            names += app.getName() + "+" + app.getDelta() + " ";
        }
        return names.trim();
    }

    @Test
    public void listsOnlyUserAppsOnTheInternetWhoseTrafficGrew() throws Exception {
        ShadowUidTraffic.install("com.example.video", 10101, 1000);
        ShadowUidTraffic.install("com.example.chat", 10102, 1000);
        ShadowUidTraffic.install("com.android.phone", 10103, 1000);
        ShadowUidTraffic.install("com.example.system", 1001, 1000);
        // Asks only for VIBRATE, so this app has no INTERNET permission.
        ShadowUidTraffic.install("com.example.offline", 10104, 1000, Manifest.permission.VIBRATE);
        // a label given as styled text
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("com.example.video")
                .applicationInfo.nonLocalizedLabel = new SpannableString("video");
        ShadowUidTraffic.takeBaseline();
        for (int uid : new int[]{10101, 10103, 1001, 10104}) {
            ShadowUidTraffic.setBytes(uid, 5000);
        }
        List<BoostAppInfo> apps = compute();
        // Of the apps that grew, only video (1000 to 5000, +4000) is listed. The com.android one
        // and uid 1001 grew too but are not user apps, and the offline one lacks INTERNET; chat
        // did not grow.
        assertEquals("video+4000", names(apps));
        // getBytes is the current total, while getDelta is the growth since the baseline.
        assertEquals(5000, apps.get(0).getBytes());
        assertEquals(4000, AppTrafficManager.getTotalDelta());

        // a new app with traffic changes the count: entries are paired by position, so no list
        ShadowUidTraffic.install("com.example.game", 10105, 700);
        assertEquals("", names(compute()));
    }

    @Test
    public void boostGivesTheCheckedShareAndBecomesTheNewBaseline() throws Exception {
        ShadowUidTraffic.install("com.example.video", 10101, 1000);
        ShadowUidTraffic.install("com.example.chat", 10102, 1000);
        ShadowUidTraffic.takeBaseline();
        ShadowUidTraffic.setBytes(10101, 4000);
        ShadowUidTraffic.setBytes(10102, 2000);
        List<BoostAppInfo> apps = compute();
        // Total growth is video +3000 plus chat +1000, which makes 4000.
        assertEquals(4000, AppTrafficManager.getTotalDelta());
        for (BoostAppInfo app : apps) {
            app.setChecked(app.getName().equals("video"));
        }
        // Checking only video gives 3000 of 4000, or 75%.
        assertEquals(75, AppTrafficManager.killBackgroundApps(context, apps));

        // measured from the boost on: nothing since, then only what came after it
        assertEquals("", names(compute()));
        // An empty selection frees nothing and returns 0.
        assertEquals(0, AppTrafficManager.killBackgroundApps(context, new ArrayList<BoostAppInfo>()));
        ShadowUidTraffic.setBytes(10102, 2500);
        // Counted from the boost: chat went from 2000 to 2500.
        assertEquals("chat+500", names(compute()));
    }
}
