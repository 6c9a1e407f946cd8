/*
 * Robolectric tests of WFActivity's tool page. setUp clears the statics that outlive one test's
 * application. Each test then sets up connectivity, telephony, the package manager, app ops and
 * the netstats service before start() builds the activity. run() and await() then move the main
 * looper along in small steps while sleeping in real time, so results from TaskRunner's worker can
 * post back. The view, text, click and opens helpers read views and return the intent a click
 * started, so each assertion checks one visible effect.
 */
package com.melnovio.netmaster.app.tool;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.activities.WFActivity;
import com.melnovio.netmaster.app.traffic.NetStatsService;
import com.melnovio.netmaster.app.traffic.TrafficManager;
import com.melnovio.netmaster.utils.CommonHelper;
import com.melnovio.netmaster.utils.TaskRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.melnovio.netmaster.TestHelper.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolFragmentTest {
    private Context app;
    /**
     * Rebuilt by every start(), so a test can destroy the page and start it again against changed
     * state, and later helper calls then see the new activity.
     */
    private ActivityController<WFActivity> controller;
    private WFActivity activity;
    /** Today's mobile data through the system's stats service: this app's uid, received and sent bytes. */
    private final long[] today = {Process.myUid(), 0, 0};

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive a test's application: the traffic singleton's context, the stored check score.
        ReflectionHelpers.setStaticField(TrafficManager.class, "instance", null);
        CommonHelper.setLastScore(-1);
        CommonHelper.setLastIssueCount(-1);
    }

    @Test
    public void toolPageShowsItsCardsAndOpensTheirScreens() {
        // An active mobile connection, so the page takes its cellular branch rather than the Wi-Fi
        // one.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED);
        // The type and subtype names are set by reflection because the page joins them into
        // "MOBILE · LTE".
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(mobile, "mSubtypeName", "LTE");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDataState(TelephonyManager.DATA_CONNECTED);
        // Installed two days ago, the page reads "3 days", so the install day itself is counted.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
        start();
        // Four looper steps of 100, 100, 100 and 0 ms let the first worker results come in.
        run(300);
        assertEquals("NetMaster has protected you for 3 days", text(R.id.install_days));
        assertEquals("MOBILE · LTE", text(R.id.network_text));
        // On mobile data the Wi-Fi-only cards, the devices card and the security card, are hidden.
        assertEquals(View.GONE, view(R.id.device_container).getVisibility());
        assertEquals(View.GONE, view(R.id.security_container).getVisibility());
        assertEquals("No apps are using the network in the background", text(R.id.background_app));

        // A weak cell signal (level 1 of 0-4) from the phone-state callback.
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Arrays.<CellSignalStrength>asList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-110).build())).build());
        // Gives the phone-state callback one step to reach the page; level 1 is expected to read
        // 40% with a +12% boost offer.
        run(100);
        assertEquals("40%", text(R.id.signal_percent));
        assertEquals("Signal is weak", text(R.id.signal_text));
        assertEquals("Enhance +12%", text(R.id.signal_btn));

        assertEquals("CheckScoreActivity", opens(R.id.check_score_btn));
        assertEquals("BoostActivity", opens(R.id.background_container));
        // This card starts an intent by action alone, so its action is compared rather than a
        // class name.
        assertEquals("ToolBox", click(R.id.check_container).getAction());
        assertEquals("SpeedTestActivity", opens(R.id.speed_container));
        assertEquals("mobile", click(R.id.signal_container).getStringExtra("networkmode"));
        // Before any cleaner is installed, the button opens a store page for the cleaner's package
        // id.
        assertTrue(click(R.id.clean_btn).getData().toString().contains("id=com.clean.phone.boost.android.junk.free"));
        // A cleaner the user turned off counts as not installed.
        PackageInfo cleaner = new PackageInfo();
        cleaner.packageName = "com.clean.phone.boost.android.junk.free";
        shadowOf(app.getPackageManager()).installPackage(cleaner);
        app.getPackageManager().setApplicationEnabledSetting(cleaner.packageName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        // The disabled package still gets the store link, just as if it were absent.
        assertTrue(click(R.id.clean_btn).getData().toString().contains("id=com.clean.phone.boost.android.junk.free"));

        // The connection goes away.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(telephony).setDataState(TelephonyManager.DATA_DISCONNECTED);
        // The page re-reads connectivity only when this broadcast arrives, so clearing the shadows
        // alone would not be seen.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(100);
        assertEquals(View.GONE, view(R.id.network_container).getVisibility());
        assertEquals(View.GONE, view(R.id.signal_container).getVisibility());
        assertEquals("Not connected", text(R.id.ap_name));
        // With no connection the big button starts nothing and shows a toast instead.
        assertNull(click(R.id.signal_big_btn));
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // After destroy, the page's phone-state listener must have been unregistered.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
    }

    @Test
    public void scoreIs40PlusBackgroundSignalAndSecurityFromOneAndAHalfSeconds() {
        // Sets up the Wi-Fi connection that the later security text names as "Home".
        wifi("Home", null);
        start();
        // At 1.4 s the score still shows 0, because it first moves at 1.5 s.
        run(1400);
        assertEquals("0", text(R.id.score_text)); // the dial has not moved yet
        // No saved network: security 0 and one issue; no access point in the scan: signal 15.
        run(2500);
        // 75 = 40 + background 20 + signal 15 + security 0; the background share follows from
        // these numbers.
        assertEquals("75", text(R.id.score_text));
        assertEquals("1 items need your attention", text(R.id.check_item));
        assertEquals("\"Home\" has not been checked for security yet", text(R.id.security_status));
        assertEquals("NetWorkCheckActivity", opens(R.id.security_container));
        assertEquals("DeviceListActivity", opens(R.id.device_container));
        assertEquals("wifi", click(R.id.signal_container).getStringExtra("networkmode"));
        controller.pause().stop().destroy();

        // A background result still on its way at 1.5 s adds nothing yet.
        final CountDownLatch hold = new CountDownLatch(1);
        // Occupies TaskRunner's only worker for up to 10 s, so the background result queued behind
        // it cannot arrive before 1.5 s.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    hold.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        });
        start();
        run(3900);
        // Frees the worker only after the score has been read, so the 55 below is 40 + 15 + 0 with
        // no background share.
        hold.countDown();
        assertEquals("55", text(R.id.score_text));
        controller.pause().stop().destroy();

        // A saved network is checked (its result must come before the score): an open one fails and scores 10.
        app.getSharedPreferences("wifi_saved", Context.MODE_PRIVATE).edit().putBoolean("\"Home\"", true).commit();
        start();
        // Steps the looper with no time advance, at most 300 times, until the security check has
        // answered, so its result is in before the score is taken.
        for (int i = 0; i < 300 && !text(R.id.security_status).endsWith("risks"); i++) {
            run(0);
        }
        run(4000);
        // 85 = 40 + background 20 + signal 15 + security 10 for the open network that failed the
        // check.
        assertEquals("85", text(R.id.score_text));
        assertEquals("\"Home\" has security risks", text(R.id.security_status));
    }

    @Test
    public void securityResultAfterTheScreenIsDestroyedIsDropped() {
        wifi("Home", null);
        app.getSharedPreferences("wifi_saved", Context.MODE_PRIVATE).edit().putBoolean("\"Home\"", true).commit();
        start();
        // Coming back starts another check; the screen closes before its result comes in.
        controller.pause().resume().pause().stop().destroy();
        // The late security result is delivered to a destroyed page; the test passes as long as
        // nothing throws.
        run(2000);
    }

    @Test
    public void dailyTrafficAsksPhoneStateWithCode11AndUsageAccessThenShowsTopAppsOrTheEmptyState() {
        NetStatsService.publish(today);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With usage access refused, the page must show its no-permission panel.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        start();
        assertEquals(View.VISIBLE, view(R.id.wfsdk_tool_daily_traffic_no_permission).getVisibility());
        ((View) view(R.id.wfsdk_daily_traffic_p1).getParent()).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the low 16 bits are compared, so anything the activity sets in the higher bits does
        // not matter.
        assertEquals(11, request.requestCode & 0xffff);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // Robolectric records the permission prompt as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric never answers a request by itself, so the grant is delivered here by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        run(300);
        assertEquals("Phone state access allowed", text(R.id.wfsdk_tool_daily_traffic_t1));
        // The panel stays visible because usage access is still missing.
        assertEquals(View.VISIBLE, view(R.id.wfsdk_tool_daily_traffic_no_permission).getVisibility());

        assertEquals("Allow usage access", text(R.id.wfsdk_tool_daily_traffic_t2));
        ((View) view(R.id.wfsdk_daily_traffic_p2).getParent()).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        today[1] = 3000;
        // A resume makes the page query again, now with usage allowed and 3000 received bytes.
        controller.pause().resume();
        await(R.id.wfsdk_tool_daily_traffic_no_permission, View.GONE);
        assertEquals("Usage access allowed", text(R.id.wfsdk_tool_daily_traffic_t2));
        ListView list = (ListView) view(R.id.wfsdk_tool_daily_traffic_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // One row, for this app's own uid, the only entry in today.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("NetMaster", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
        assertEquals("DailyTrafficActivity", opens(R.id.wfsdk_daily_traffic_list_header));

        today[1] = 0;
        // With zero bytes the query finds no traffic, so the empty layout replaces the list and
        // the header starts nothing.
        controller.pause().resume();
        await(R.id.wfsdk_no_daily_traffic_layout, View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertNull(click(R.id.wfsdk_daily_traffic_list_header));
        // Unregisters the fake service so that later tests run with none.
        NetStatsService.remove();
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible; idling the looper
        // then runs what those steps posted.
        controller = Robolectric.buildActivity(WFActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper for the given time, letting worker threads post their results. */
    private void run(long millis) {
        // run(300) makes four passes, idling 100, 100, 100 and 0 ms; run(0) makes a single pass
        // with no time advance.
        for (long t = 0; t <= millis; t += 100) {
            try {
                // A real sleep lets worker threads finish and post before the looper is idled.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(Math.min(100, millis - t), TimeUnit.MILLISECONDS);
        }
    }

    /** Lets a worker thread's result come in (at most 5 s). */
    private void await(int id, int visibility) {
        // Each run(50) is one pass of 50 ms of looper time, so 100 passes give up to 5 s; the loop
        // returns quietly if the state is never reached.
        for (int i = 0; i < 100 && view(id).getVisibility() != visibility; i++) {
            run(50);
        }
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String opens(int id) {
        // The greedy pattern removes everything up to the last dot, leaving the simple class name,
        // e.g. "CheckScoreActivity".
        return click(id).getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private Intent click(int id) {
        view(id).performClick();
        // Null when the click started nothing, which the tests use to check that a click is inert.
        return shadowOf(activity).getNextStartedActivity();
    }
}
