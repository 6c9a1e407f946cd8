package com.melnovio.netmaster.app.notify;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.activities.SignalStrengthActivity;
import com.melnovio.netmaster.app.activities.UnlockBoostActivity;
import com.melnovio.netmaster.app.activities.UnlockSignalStrengthActivity;
import com.melnovio.netmaster.app.activities.WFActivity;
import com.melnovio.netmaster.startUp.StartUpService;
import com.melnovio.netmaster.utils.CommonHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import local.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnlockMonitorTest.UidTrafficStats.class)
public class UnlockMonitorTest {
    private static final int UID = 10123;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The kernel's per-app counters, which Robolectric leaves unsupported: bytes one app received. */
    @Implements(TrafficStats.class)
    public static class UidTrafficStats extends ShadowTrafficStats {
        static long received;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return uid == UID ? received : TrafficStats.UNSUPPORTED;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start(18765);
    }

    /** The screen goes off for the given minutes, the app uses the given bytes, the user unlocks. */
    private Intent unlock(long minutesOff, long bytesUsed) throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        Field offTime = UnlockMonitor.class.getDeclaredField("screenOffTime");
        offTime.setAccessible(true);
        offTime.setLong(UnlockMonitor.getInstance(), offTime.getLong(UnlockMonitor.getInstance()) - minutesOff * 60000);
        UidTrafficStats.received += bytesUsed;
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void unlockAfterTenMinutesOffPromptsByNetworkAndCountdownLeadsOn() throws Exception {
        PackageInfo video = new PackageInfo();
        video.packageName = "com.example.video";
        video.applicationInfo = new ApplicationInfo();
        video.applicationInfo.packageName = video.packageName;
        video.applicationInfo.uid = UID;
        shadowOf(app.getPackageManager()).installPackage(video);
        UidTrafficStats.received = 1000;
        ShadowChoreographer.setPaused(true); // frames come with the clock, not ahead of it
        Robolectric.buildService(StartUpService.class).create();
        WifiNotifierTest.awaitFlag("unlock-event");
        WifiNotifierTest.connect(ConnectivityManager.TYPE_WIFI, "\"Home\"", false);

        ActivityController<WFActivity> main = Robolectric.buildActivity(WFActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        assertNull(unlock(11, 0)); // the main screen lives
        main.pause().stop().destroy();
        assertNull(unlock(1, 0));
        CommonHelper.setShowDataUsageNotification(false);
        assertNull(unlock(11, 0));
        CommonHelper.setShowDataUsageNotification(true);

        Intent prompt = unlock(11, 0);
        assertEquals(UnlockSignalStrengthActivity.class.getName(), prompt.getComponent().getClassName());
        Robolectric.buildActivity(UnlockSignalStrengthActivity.class, prompt).setup();
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent signal = shadowOf(app).getNextStartedActivity();
        assertEquals(SignalStrengthActivity.class.getName(), signal.getComponent().getClassName());
        assertEquals("wifi", signal.getStringExtra("networkmode"));

        WifiNotifierTest.connect(ConnectivityManager.TYPE_MOBILE, null, false);
        assertNull(unlock(11, 400 * 1024));
        prompt = unlock(11, 3 << 20);
        assertEquals(UnlockBoostActivity.class.getName(), prompt.getComponent().getClassName());
        UnlockBoostActivity boost = Robolectric.buildActivity(UnlockBoostActivity.class, prompt).setup().get();
        assertEquals("Your apps used: 3MB of data today. Boost now to save data.",
                ((TextView) boost.findViewById(R.id.wifi_confirm1)).getText().toString());
        boost.findViewById(R.id.skip).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(boost.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
