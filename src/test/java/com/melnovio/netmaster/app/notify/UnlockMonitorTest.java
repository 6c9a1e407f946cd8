/*
 * Drives UnlockMonitor with screen-off and user-present broadcasts while a shadowed per-app
 * traffic counter stands in for the kernel's figure. It checks which unlock prompt, if any, is
 * started. unlock() backdates the private screenOffTime by reflection to fake how long the screen
 * was off, and raises the running total in received by the bytes given. The test first walks
 * through each case that holds back a prompt, then follows each prompt on to its next screen.
 */
package com.melnovio.netmaster.app.notify;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.activities.*;
import com.melnovio.netmaster.startUp.StartUpService;
import com.melnovio.netmaster.utils.CommonHelper;
import com.melnovio.netmaster.utils.ShadowUidTraffic;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import local.LocalServer;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static com.melnovio.netmaster.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUidTraffic.class)
public class UnlockMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Bytes this app received so far (the kernel's per-app counter). */
    private long received;

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start(18765);
    }

    /** The screen is off for the given minutes while the app uses the given bytes, then the user unlocks. */
    private Intent unlock(long minutesOff, long bytesUsed) throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // The field name must match the monitor's private field, or this throws
        // NoSuchFieldException.
        Field offTime = UnlockMonitor.class.getDeclaredField("screenOffTime");
        offTime.setAccessible(true);
        // Moves the recorded screen-off time back by minutesOff × 60000 ms. For example, 11
        // minutes moves it back 660000 ms.
        offTime.setLong(UnlockMonitor.getInstance(), offTime.getLong(UnlockMonitor.getInstance()) - minutesOff * 60000);
        // The counter is cumulative: starting from 1000, unlock(11, 3 << 20) sets it to 1000 plus
        // any earlier additions plus 3145728.
        ShadowUidTraffic.setBytes(app.getApplicationInfo().uid, received += bytesUsed);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // Returns null when the unlock started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void unlockAfterTenMinutesOffPromptsByNetworkAndCountdownLeadsOn() throws Exception {
        ShadowUidTraffic.setBytes(app.getApplicationInfo().uid, received = 1000);
        ShadowChoreographer.setPaused(true); // frames come with the clock, not ahead of it
        // The start-up service is what registers the monitor; the test waits for the unlock-event
        // flag before it sends any broadcasts.
        Robolectric.buildService(StartUpService.class).create();
        awaitFlag("unlock-event");
        connect(TYPE_WIFI, "\"Home\"", false);

        ActivityController<WFActivity> main = Robolectric.buildActivity(WFActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        assertNull(unlock(11, 0)); // the main screen lives
        main.pause().stop().destroy();
        // One minute off is too short to prompt.
        assertNull(unlock(1, 0));
        CommonHelper.setShowDataUsageNotification(false);
        // With the data-usage setting off, even 11 minutes brings no prompt.
        assertNull(unlock(11, 0));
        CommonHelper.setShowDataUsageNotification(true);
        Intent prompt = unlock(11, 0);
        assertEquals(UnlockSignalStrengthActivity.class.getName(), prompt.getComponent().getClassName());

        Robolectric.buildActivity(UnlockSignalStrengthActivity.class, prompt).setup();
        // The countdown has not ended at 4.9 s; the next 100 ms brings the signal screen, opened
        // in Wi-Fi mode.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertNull(nextActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent signal = shadowOf(app).getNextStartedActivity();
        assertEquals(SignalStrengthActivity.class.getName(), signal.getComponent().getClassName());
        assertEquals("wifi", signal.getStringExtra("networkmode"));

        connect(TYPE_MOBILE, null, false);
        // On mobile, 400 KB used brings no prompt, while 3 MB brings the boost prompt, and its
        // text reports 3MB.
        assertNull(unlock(11, 400 * 1024));
        prompt = unlock(11, 3 << 20);
        UnlockBoostActivity boost = Robolectric.buildActivity(UnlockBoostActivity.class, prompt).setup().get();
        assertEquals("Your apps used: 3MB of data today. Boost now to save data.",
                ((TextView) boost.findViewById(R.id.wifi_confirm1)).getText().toString());
        // Skip finishes the boost prompt and starts nothing else, even after five seconds.
        boost.findViewById(R.id.skip).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(boost.isFinishing());
        assertNull(nextActivity());
    }
}
