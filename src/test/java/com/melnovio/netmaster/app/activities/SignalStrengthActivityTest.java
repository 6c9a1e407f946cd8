/*
 * Drives the signal-strength screen with the choreographer paused, so animation frames arrive only
 * as the main looper's clock moves, and checks what the screen shows at set times after it starts.
 * The first test follows a whole run from a saved level of 62 to its target of 76. The others
 * cover a start above 95, a level changed between create and start, and teardown while the waves
 * are still running. The field start holds the uptime taken just after setup, and runUntil
 * measures every checkpoint from it, so start must be set before the first runUntil call.
 */
package com.melnovio.netmaster.app.activities;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.utils.CommonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignalStrengthActivityTest {
    /**
     * Assigned by each test before text() is used, since text() reads its views from this field.
     */
    private SignalStrengthActivity activity;
    /**
     * Uptime in milliseconds right after setup; runUntil adds its offsets to this value.
     */
    private long start;

    @Test
    public void runsFromTheStartToItsTargetAndSavesIt() {
        // Frames come only as the clock moves, so the steps can be watched one by one.
        ShadowChoreographer.setPaused(true);
        // The screen reads the saved level as its starting score when it is created, so the level
        // must be saved before buildActivity.
        CommonHelper.saveSignalLevel(62);
        activity = Robolectric.buildActivity(SignalStrengthActivity.class,
                new Intent().putExtra("networkmode", "wifi")).setup().get();
        start = SystemClock.uptimeMillis();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listView);
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.flipper);
        assertEquals("62", text(R.id.score_text));
        assertEquals(activity.getString(R.string.wfsdk_signal_optimizing_2), text(R.id.optimizing));
        // Three groups are collapsed at first, and the later checks show them opening from the
        // last group upward.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(5, flipper.getChildCount());
        assertTrue(flipper.isFlipping());

        // At 1 s only the last group is open; by 4.5 s the middle one has joined it.
        runUntil(1000);
        assertExpanded(list, false, false, true);
        runUntil(4500);
        assertExpanded(list, false, true, true);
        assertEquals(activity.getString(R.string.wfsdk_signal_optimizing_1), text(R.id.optimizing));
        int score = Integer.parseInt(text(R.id.score_text));
        // The count-up has begun but is not done, so the score lies strictly between the start of
        // 62 and the target of 76.
        assertTrue(score > 62 && score < 76);
        runUntil(7500);
        assertExpanded(list, true, true, true);
        assertEquals(activity.getString(R.string.wfsdk_signal_optimizing_0), text(R.id.optimizing));

        // Target: 62 + (100 - 62) / 3 + 2 = 76, counted up, shown and saved at 10 s.
        runUntil(10500);
        assertEquals("76", text(R.id.score_text));
        assertEquals(activity.getString(R.string.wfsdk_signal_optimizing_success) + " 76%", text(R.id.optimizing));
        assertEquals(76, CommonHelper.getSignalStrength());
        // The flipper stops once the result text is shown.
        assertFalse(flipper.isFlipping());
        // By 12 s the list and the first wave are gone and the ad container is visible.
        runUntil(12000);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wave1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());

        // The close button finishes the screen.
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStartAbove95ShowsTheFinalStateAtOnce() {
        // A level above 95 skips the whole run, so the score, the toast text and the full-strength
        // icon are already in place right after setup.
        CommonHelper.saveSignalLevel(97);
        activity = Robolectric.buildActivity(SignalStrengthActivity.class,
                new Intent().putExtra("networkmode", "mobile")).setup().get();
        assertEquals("97", text(R.id.score_text));
        assertEquals(activity.getString(R.string.wfsdk_signal_toast_2), text(R.id.optimizing));
        ImageView icon = (ImageView) activity.findViewById(R.id.wifi);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Checks that the icon's drawable was created from the signal_5 resource.
        assertEquals(R.drawable.signal_5, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
        // In this path the flipper gets no children at all.
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.flipper)).getChildCount());
        // The loaded ad ends the screen: the ring fades, the icon moves up and the ad shows.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A delta of 0 demands an alpha of exactly 0, meaning the fade ran to its end.
        assertEquals(0f, activity.findViewById(R.id.circle).getAlpha(), 0f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());
        // The saved strength is left at the starting 97, because no run took place.
        assertEquals(97, CommonHelper.getSignalStrength());
    }

    @Test
    public void aStartAbove95EndsWhenTheAdComesThoughTheStrengthNowReadsLower() {
        ShadowChoreographer.setPaused(true);
        CommonHelper.saveSignalLevel(97);
        // No extra is passed here, so networkmode is absent from the intent.
        ActivityController<SignalStrengthActivity> controller = Robolectric.buildActivity(SignalStrengthActivity.class).create();
        // The level is lowered after create but before start, to show that the ad still ends the
        // screen even though the stored strength now reads below 96.
        CommonHelper.saveSignalLevel(90);
        activity = controller.start().resume().visible().get();
        start = SystemClock.uptimeMillis();
        runUntil(1000);
        assertEquals(0f, activity.findViewById(R.id.circle).getAlpha(), 0f);
    }

    @Test
    public void closingTheScreenEndsTheWaves() {
        ShadowChoreographer.setPaused(true);
        CommonHelper.saveSignalLevel(62);
        // setup brings the screen to resumed, so the waves are running before it is torn down.
        ActivityController<SignalStrengthActivity> controller = Robolectric.buildActivity(SignalStrengthActivity.class).setup();
        controller.pause().stop().destroy();
        // Six seconds of idling after destroy give any remaining wave work its chance to run; the
        // first wave must still be gone.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, controller.get().findViewById(R.id.wave1).getVisibility());
    }

    private String text(int id) {
        // Casts to TextView, so an id that names any other kind of view throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes one flag per group, in index order. The message names the group, so a failure shows
     * which group had the wrong state.
     */
    private static void assertExpanded(ExpandableListView list, boolean... expanded) {
        for (int group = 0; group < expanded.length; group++) {
            assertEquals("group " + group, expanded[group], list.isGroupExpanded(group));
        }
    }

    /**
     * Idles in 100 ms slices until uptime reaches start plus millis, so each frame due within a
     * slice is delivered in it. The clock can pass the target by up to 99 ms. For example,
     * runUntil(1000) from an aligned start idles ten times.
     */
    private void runUntil(long millis) {
        while (SystemClock.uptimeMillis() < start + millis) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
