/*
 * Drives the boost screen with per-uid traffic from ShadowUidTraffic: apps are installed with a
 * byte count, a baseline is taken, and later counts decide which apps have grown. scan opens the
 * screen and steps, in that order, through the scan, the worker-side traffic computation and its
 * delivery to the main thread. boost taps the button and waits for the result text. run advances
 * the paused main looper in frame-sized steps, and the other activity tests reuse scan, boost and
 * run.
 */
package com.melnovio.netmaster.app.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.utils.CommonHelper;
import com.melnovio.netmaster.utils.ShadowUidTraffic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTraffic.class)
public class BoostActivityTest {

    @Before
    public void framesFollowTheClock() {
        // otherwise every frame of the endless scan animation moves the clock on by itself
        ShadowChoreographer.setPaused(true);
    }

    /** Opens the screen and lets the 2 s scan and the traffic computation run. */
    static BoostActivity scan(Intent intent) throws Exception {
        // setup runs create, start and resume, so the scan text is already set when the next line
        // checks it.
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.wfsdk_boost_scan), text(activity, R.id.boost_text));
        // 2000 ms covers the scan phase, drainWorker then finishes the traffic work it started,
        // and the last 500 ms delivers that result to the screen.
        run(2000);
        ShadowUidTraffic.drainWorker();
        run(500);
        return activity;
    }

    /** Boost holds its result until 3 s of wall-clock time after the tap. */
    static void boost(BoostActivity activity) throws Exception {
        activity.findViewById(R.id.boost_btn).performClick();
        // Each try gives 500 ms of looper time and 50 ms of real time, because the hold is
        // measured on the wall clock. 100 tries bound the wait, which ends as soon as the text
        // holds a percent sign.
        for (int i = 0; i < 100 && !text(activity, R.id.boost_text).contains("%"); i++) {
            run(500);
            Thread.sleep(50);
        }
        // Another second lets what follows the result run.
        run(1000);
    }

    /** Lets the main looper run frame by frame, as on a device. */
    static void run(long ms) {
        // Steps of 16 ms, one per frame, with the count rounded up: run(2000) takes 125 steps, and
        // run(2500) takes 157 steps, 2512 ms.
        for (long t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    static String text(BoostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void boostsTheCheckedAppsWhoseTrafficGrew() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.KILL_BACKGROUND_PROCESSES);
        // Both apps start at 1000 bytes. After the baseline, video reaches 4000 and chat 2000,
        // growth of 3000 and 1000 bytes, shown below as 3.00 kB and 1.00 kB.
        ShadowUidTraffic.install("com.example.video", 10101, 1000);
        ShadowUidTraffic.install("com.example.chat", 10102, 1000);
        ShadowUidTraffic.takeBaseline();
        ShadowUidTraffic.setBytes(10101, 4000);
        ShadowUidTraffic.setBytes(10102, 2000);
        BoostActivity activity = scan(null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.boost_list_layout).getVisibility());
        assertEquals("2 apps are using the network", text(activity, R.id.list_title));
        ListView list = (ListView) activity.findViewById(R.id.boost_list);
        View video = list.getChildAt(0), chat = list.getChildAt(1);
        assertEquals("video", ((TextView) video.findViewById(R.id.name)).getText().toString());
        assertEquals("3.00 kB", ((TextView) video.findViewById(R.id.traffic)).getText().toString());
        assertEquals("chat", ((TextView) chat.findViewById(R.id.name)).getText().toString());
        assertEquals("1.00 kB", ((TextView) chat.findViewById(R.id.traffic)).getText().toString());
        assertTrue(video.findViewById(R.id.checkbox).isSelected() && chat.findViewById(R.id.checkbox).isSelected());

        View button = activity.findViewById(R.id.boost_btn);
        // Each item click toggles one row. With both rows unchecked the button is disabled, and
        // checking one enables it again.
        list.performItemClick(chat, 1, 1);
        assertFalse(chat.findViewById(R.id.checkbox).isSelected());
        assertTrue(button.isEnabled());
        list.performItemClick(video, 0, 0);
        assertFalse(button.isEnabled());
        list.performItemClick(video, 0, 0);
        assertTrue(button.isEnabled());

        boost(activity);
        assertEquals("Network boosted 75%", text(activity, R.id.boost_text));
        // only the checked app flew to the circle and was stopped
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.app_layout)).getChildCount());
        // The stop request runs on the worker, so the worker is drained before the last stopped
        // package is read.
        ShadowUidTraffic.drainWorker();
        assertEquals("com.example.video", shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nothingGrownShowsThePerfectState() throws Exception {
        ShadowUidTraffic.install("com.example.video", 10101, 1000);
        ShadowUidTraffic.takeBaseline();
        BoostActivity activity = scan(null);
        assertEquals(View.GONE, activity.findViewById(R.id.boost_list_layout).getVisibility());
        // 3200 ms lets the screen move on from the empty result to the perfect state and its ad.
        run(3200);
        assertEquals(activity.getString(R.string.wfsdk_boost_perfect), text(activity, R.id.boost_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container_wemob).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_loading).getVisibility());
        // a finished boost is what Check score credits on return
        assertTrue(CommonHelper.isBoostDone());
    }
}
