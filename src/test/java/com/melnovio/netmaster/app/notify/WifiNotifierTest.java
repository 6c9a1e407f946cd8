package com.melnovio.netmaster.app.notify;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.activities.DeviceListActivity;
import com.melnovio.netmaster.app.activities.UnlockNetWorkCheckActivity;
import com.melnovio.netmaster.app.config.RemoteConfig;
import com.melnovio.netmaster.startUp.StartUpService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import local.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiNotifierTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start(18765);
    }

    /** Waits (bounded) for the app's start-up fetch of the remote flags. */
    public static void awaitFlag(String flag) throws InterruptedException {
        for (int i = 0; i < 200 && !RemoteConfig.getInstance().getBoolean(flag, false); i++) Thread.sleep(50);
        assertTrue(RemoteConfig.getInstance().getBoolean(flag, false));
    }

    /** Makes a connected network of the type the active one and, if broadcast, tells the receivers. */
    public static void connect(int type, String ssid, boolean broadcast) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(ssid);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            ShadowLooper.idleMainLooper();
        }
    }

    /** The overlay window holding the view id, or null. */
    public static View window(int id) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(id) != null) return view;
        }
        return null;
    }

    private static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void wifiConnectionPromptsByFlagOnceADayPerNetwork() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(StartUpService.class).create();
        awaitFlag("switch-wifi");
        connect(ConnectivityManager.TYPE_MOBILE, null, true); // the state delivered on registering

        connect(ConnectivityManager.TYPE_WIFI, "\"Home\"", true);
        assertEquals(UnlockNetWorkCheckActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertNull(window(R.id.wifi_title));

        // Networks a finished check recorded get the device-count overlay instead, once a day.
        app.getSharedPreferences("wifi_saved", 0).edit().putBoolean("\"Cafe\"", true).putBoolean("\"Office\"", true).commit();
        connect(ConnectivityManager.TYPE_WIFI, "\"Cafe\"", true);
        View overlay = window(R.id.wifi_title);
        assertTrue(((TextView) overlay.findViewById(R.id.wifi_title)).getText().toString().endsWith("devices are connected to this Wi-Fi"));
        assertNull(nextActivity());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull(window(R.id.wifi_title));
        connect(ConnectivityManager.TYPE_WIFI, "\"Cafe\"", true);
        assertNull(window(R.id.wifi_title));

        connect(ConnectivityManager.TYPE_WIFI, "\"Office\"", true);
        overlay = window(R.id.wifi_title);
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(window(R.id.wifi_title));
        assertEquals(DeviceListActivity.class.getName(), nextActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
    }
}
