/*
 * Runs the check-score screen against simulated Wi-Fi, traffic, saved networks and device admin,
 * and checks the score, the issue count and which issue cards show. Each test shapes the device
 * first; then scan opens the screen and advances the paused clock past the scan and the score
 * animation. returnToScreen pauses and resumes the same controller, which is how a fix made
 * elsewhere is credited: a boost, a saved network or a signal level. State in shared preferences
 * and in CommonHelper carries across screens, so freshProcess clears the one field kept only in
 * memory.
 */
package com.melnovio.netmaster.app.activities;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.TestHelper;
import com.melnovio.netmaster.app.service.deviceAdminReceiver;
import com.melnovio.netmaster.utils.CommonHelper;
import com.melnovio.netmaster.utils.ShadowUidTraffic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;

import static com.melnovio.netmaster.app.activities.BoostActivityTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTraffic.class)
public class CheckScoreActivityTest {
    /**
     * Card ids in on-screen order; visibleCards names the visible ones in this order, separated by
     * spaces.
     */
    private static final int[] CARDS = {R.id.background_container, R.id.security_container, R.id.signal_container,
            R.id.device_admin_container};
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so returnToScreen and the end of the first test can drive the same activity's
     * lifecycle.
     */
    private ActivityController<CheckScoreActivity> controller;

    @Before
    public void freshProcess() throws Exception {
        // With the choreographer paused, frames move only with the clock steps that run makes.
        ShadowChoreographer.setPaused(true);
        // the time of the last saved signal level lives in memory only
        Field stamp = CommonHelper.class.getDeclaredField("signalTimestamp");
        stamp.setAccessible(true);
        // The field is static, so without this reset a level saved in one test would still count
        // in the next test run in the same process.
        stamp.setLong(null, 0);
    }

    private static void wifi(String ssid, String capabilities, int rssi) {
        // One access point is both the connection and the only scan result, at 2412 MHz with the
        // given security string and signal.
        TestHelper.wifi(ssid, "00:11:22:33:44:55", ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", capabilities, rssi, 2412));
    }

    /** Apps whose traffic grew since the start baseline. */
    private static void grownApps(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Uids start at 10200, so three apps get 10200 to 10202, each at 1000 bytes before the
            // baseline and 3000 after, a growth of 2000 bytes each.
            ShadowUidTraffic.install("com.example.app" + i, 10200 + i, 1000);
        }
        ShadowUidTraffic.takeBaseline();
        for (int i = 0; i < count; i++) {
            ShadowUidTraffic.setBytes(10200 + i, 3000);
        }
    }

    private void adminActive() {
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, deviceAdminReceiver.class));
    }

    /** Opens the screen and lets the 6 s scan and the 2 s score animation run. */
    private CheckScoreActivity scan() throws Exception {
        controller = Robolectric.buildActivity(CheckScoreActivity.class).setup();
        // The traffic work starts on the worker during setup, so it is finished first; then 8500
        // ms cover the 6 s scan and 2 s animation with some margin.
        ShadowUidTraffic.drainWorker();
        run(8500);
        return controller.get();
    }

    /** Back on the screen after another one, with the score animation replayed. */
    private void returnToScreen() {
        controller.pause();
        controller.resume();
        // 2500 ms lets the replayed 2 s score animation end before the score is read.
        run(2500);
    }

    private static String text(CheckScoreActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String visibleCards(CheckScoreActivity activity) {
        String cards = "";
        for (int id : CARDS) {
            // getResourceEntryName turns an id into its name, such as background_container.
            cards += activity.findViewById(id).getVisibility() == View.VISIBLE ? activity.getResources().getResourceEntryName(id) + " " : "";
        }
        return cards.trim();
    }

    @Test
    public void scoresTheFailedChecksAndCreditsABoostOnReturn() throws Exception {
        // The SSID holds markup-like characters, and the security status below must show them as
        // plain text inside quotes.
        wifi("Home<b>", "[WPA2-PSK-CCMP]", -73);
        grownApps(2);
        CheckScoreActivity activity = scan();

        // Four issues and four visible cards: the two grown apps, the unchecked network, the weak
        // signal and the inactive admin.
        assertEquals("58", text(activity, R.id.score_text));
        assertEquals("4 issues found", text(activity, R.id.scan_text));
        assertEquals("background_container security_container signal_container device_admin_container", visibleCards(activity));
        assertEquals("2 apps are using the network in the background", text(activity, R.id.background_app));
        // Two grown apps cost 2 points; after the boost the score rises from 58 to 60 and the
        // background card goes away.
        assertEquals("+2", text(activity, R.id.boost_score));
        assertEquals("\"Home<b>\" has not been checked for security yet", text(activity, R.id.security_status));
        assertEquals("60%", text(activity, R.id.signal_percent));
        assertEquals("Signal is weak", text(activity, R.id.signal_text));
        assertEquals("Enhance +15%", text(activity, R.id.signal_btn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next_btn).getVisibility());

        activity.findViewById(R.id.background_container).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), next.getComponent().getClassName());
        // The check screen is paused while the boost screen runs, as when another screen covers
        // it.
        controller.pause();
        BoostActivity boost = BoostActivityTest.scan(next);
        BoostActivityTest.boost(boost);
        boost.findViewById(R.id.close).performClick();
        returnToScreen();
        assertEquals("60", text(activity, R.id.score_text));
        assertEquals("3 issues found", text(activity, R.id.scan_text));
        assertEquals("security_container signal_container device_admin_container", visibleCards(activity));

        activity.findViewById(R.id.next_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.body).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Both values are stored by the time the screen is destroyed, and the Tool page reads them
        // back.
        assertEquals(60, CommonHelper.getLastScore());
        assertEquals(3, CommonHelper.getLastIssueCount());
        // the Tool page shows the stored score and no longer asks for a check
        WFActivity main = Robolectric.buildActivity(WFActivity.class).setup().get();
        run(4000);
        assertEquals("60", ((TextView) main.findViewById(R.id.score_text)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.check_item).getVisibility());
    }

    @Test
    public void onMobileDataWithAnActiveAdminEveryCheckPasses() throws Exception {
        // With no installed apps and no Wi-Fi connection set, no app can have grown and no network
        // needs checking.
        ShadowUidTraffic.takeBaseline();
        adminActive();
        CheckScoreActivity activity = scan();
        assertEquals("100", text(activity, R.id.score_text));
        assertEquals("Check finished: no issues found", text(activity, R.id.scan_text));
        assertEquals("", visibleCards(activity));
    }

    @Test
    public void backgroundAppsCostAtMost20AndASavedNetworkEarns10() throws Exception {
        // an open network fails the security check that could add the other 10
        wifi("Cafe", "[ESS]", -55);
        // The saved-network key is the SSID in quotes, the form connect puts in the extra info.
        app.getSharedPreferences("wifi_saved", Context.MODE_PRIVATE).edit().putBoolean("\"Cafe\"", true).commit();
        // 21 grown apps would cost 21 points, but the cut is capped at 20, as the +20 below shows.
        grownApps(21);
        CheckScoreActivity activity = scan();
        assertEquals("50", text(activity, R.id.score_text));
        assertEquals("background_container signal_container device_admin_container", visibleCards(activity));
        assertEquals("21 apps are using the network in the background", text(activity, R.id.background_app));
        assertEquals("+20", text(activity, R.id.boost_score));
        // a full-strength access point is shown 20 lower
        assertEquals("80%", text(activity, R.id.signal_percent));
        assertEquals("Enhance +8%", text(activity, R.id.signal_btn));
    }

    @Test
    public void eachCardOpensItsFixAndIsCreditedOnceItHolds() throws Exception {
        wifi("Home", "[WPA2-PSK-CCMP]", -73);
        ShadowUidTraffic.takeBaseline();
        CheckScoreActivity activity = scan();
        assertEquals("60", text(activity, R.id.score_text));

        // Each card button starts its own fix: the security check with action SecurityCheck, the
        // signal screen in wifi mode, and the system request to add this app's device admin.
        activity.findViewById(R.id.check_btn).performClick();
        Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NetWorkCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("SecurityCheck", check.getAction());
        activity.findViewById(R.id.signal_btn).performClick();
        Intent signal = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignalStrengthActivity.class.getName(), signal.getComponent().getClassName());
        assertEquals("wifi", signal.getStringExtra("networkmode"));
        activity.findViewById(R.id.device_admin_btn).performClick();
        Intent admin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(new ComponentName(app, deviceAdminReceiver.class), admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // what the security check, the signal screen and the admin request leave behind
        app.getSharedPreferences("wifi_saved", Context.MODE_PRIVATE).edit().putBoolean("\"Home\"", true).commit();
        // With the network saved, this level of 90 and the active admin, the return below scores
        // 100 and leaves no card visible.
        CommonHelper.saveSignalLevel(90);
        adminActive();
        returnToScreen();
        assertEquals("100", text(activity, R.id.score_text));
        assertEquals("", visibleCards(activity));
        assertEquals("Check finished: no issues found", text(activity, R.id.scan_text));
    }
}
