/*
 * Runs the speed-test screen against a local server on port 18765, which is started once for the
 * whole class. It checks the result card, the meter's drawing, and how samples and the final speed
 * turn into text and a percentile remark. run() builds the screen and polls, mixing real sleeps
 * with looper idling, until the remark and the delay are filled in. drawMeter then renders the
 * meter view onto a Canvas whose shadow records the text and arcs that were drawn.
 */
package com.melnovio.netmaster.app.activities;

import android.graphics.Canvas;
import android.widget.TextView;

import com.melnovio.netmaster.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import local.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The same port is used by the other tests that start the local server.
        LocalServer.start(18765);
    }

    @Test
    public void runShowsTheFinalSpeedItsRemarkAndTheDelay() throws Exception {
        SpeedTestActivity activity = run();
        assertEquals("Speed test finished", text(activity, R.id.speed_test_middle));
        assertTrue(text(activity, R.id.speed_test_res_text).matches("Faster than \\d+% of users"));
        ShadowCanvas meter = drawMeter(activity);
        // Text event 0 is the value and event 1 is the unit; both must match the average fields
        // shown beside the meter.
        assertEquals(text(activity, R.id.speed_average_value), meter.getDrawnTextEvent(0).text);
        assertEquals(text(activity, R.id.speed_average_unit), meter.getDrawnTextEvent(1).text);
        assertTrue(Float.parseFloat(text(activity, R.id.speed_time_delay_value)) > 0);
        assertEquals("ms", text(activity, R.id.speed_time_delay_unit));
        // the meter has turned into the result card
        assertEquals(0f, activity.findViewById(R.id.speed_test_view).getAlpha(), 0);
        assertEquals(1f, activity.findViewById(R.id.speed_test_res_text).getAlpha(), 0);
        // The close button finishes the screen.
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void samplesMoveTheMeterAndPeakAndTheFinalSpeedGivesTheScore() throws Exception {
        SpeedTestActivity activity = run();
        // The peak field keeps the largest sample, while the average field and the meter show the
        // latest one. 1L << 40 bytes/s reads as 1048576.0 MB/s, and 1536 bytes/s reads as 1.5
        // KB/s.
        activity.onSpeedUpdate(1L << 40);
        activity.onSpeedUpdate(1536);
        ShadowLooper.idleMainLooper();
        assertEquals("1048576.0 MB/s", text(activity, R.id.speed_max_value) + " " + text(activity, R.id.speed_max_unit));
        assertEquals("1.5 KB/s", text(activity, R.id.speed_average_value) + " " + text(activity, R.id.speed_average_unit));
        ShadowCanvas meter = drawMeter(activity);
        assertEquals("1.5", meter.getDrawnTextEvent(0).text);
        assertEquals("KB/s", meter.getDrawnTextEvent(1).text);
        // the needle's arc: 1536 B/s is 1536/65536 of the first of eight 30 degree steps
        assertEquals(1536f / 65536 * 30, meter.getDrawnArc(1).sweepAngle, 1e-4);
        // Below 1 KB/s the value is shown as whole bytes with no decimal part.
        activity.onSpeedUpdate(500);
        ShadowLooper.idleMainLooper();
        assertEquals("500 B/s", text(activity, R.id.speed_average_value) + " " + text(activity, R.id.speed_average_unit));

        // Each pair is a final speed in bytes per second and the percentage expected for it. For
        // example, 10 << 10 = 10240 B/s gives 5%. Every shift still fits in an int before it
        // widens to long.
        long[][] bands = {{10 << 10, 5}, {50 << 10, 13}, {256 << 10, 50}, {768 << 10, 88}, {5 << 20, 93}, {20 << 20, 99}};
        for (long[] band : bands) {
            // Each finish replaces the remark, so every band is checked on the same screen.
            activity.onTestFinished(band[0]);
            ShadowLooper.idleMainLooper();
            assertEquals("Faster than " + band[1] + "% of users", text(activity, R.id.speed_test_res_text));
        }
    }

    /** Opens the screen as the Tool page does and waits for the final speed, the delay and the result card. */
    private static SpeedTestActivity run() throws InterruptedException {
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        // Allows up to 300 rounds. Each round sleeps 20 ms of real time, which lets work outside
        // the main looper move on, then idles 100 ms of looper time. If the limit is reached, the
        // caller's assertions are what fail.
        for (int i = 0; i < 300 && (text(activity, R.id.speed_test_res_text).isEmpty()
                || text(activity, R.id.speed_time_delay_value).isEmpty()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Two more seconds let the meter finish turning into the result card.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    private static ShadowCanvas drawMeter(SpeedTestActivity activity) {
        // The Canvas has no bitmap behind it; only its shadow's record of draw calls is read.
        Canvas canvas = new Canvas();
        activity.findViewById(R.id.speed_test_view).draw(canvas);
        return shadowOf(canvas);
    }

    private static String text(SpeedTestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
