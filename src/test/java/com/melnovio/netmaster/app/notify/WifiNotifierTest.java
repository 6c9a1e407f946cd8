package com.melnovio.netmaster.app.notify;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.config.RemoteConfig;
import com.melnovio.netmaster.startUp.StartUpService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

import local.LocalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiNotifierTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start(18765);
    }

    /** Waits (bounded) for the start-up fetch of the remote flags. */
    public static void awaitFlag(String flag) throws InterruptedException {
        for (int i = 0; i < 200 && !RemoteConfig.getInstance().getBoolean(flag, false); i++) Thread.sleep(50);
        assertTrue(RemoteConfig.getInstance().getBoolean(flag, false));
    }

    /** A connected network becomes the active one; broadcast tells the receivers. */
    public static void connect(int type, String ssid, boolean broadcast) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(ssid);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
            ShadowLooper.idleMainLooper();
        }
    }

    /** The overlay window holding the view id, or null. */
    public static View window(int id) {
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(id) != null) return view;
        }
        return null;
    }

    public static String nextActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void wifiConnectionPromptsByFlagOnceADayPerNetwork() throws Exception {
        Robolectric.buildService(StartUpService.class).create();
        awaitFlag("switch-wifi");
        connect(ConnectivityManager.TYPE_MOBILE, null, true); // the state delivered on registering
        connect(ConnectivityManager.TYPE_WIFI, "\"Home\"", true);
        assertEquals(".app.activities.UnlockNetWorkCheckActivity", nextActivity());
        assertNull(window(R.id.wifi_title));

        // Networks a finished check recorded get the device-count overlay instead, once a day.
        RuntimeEnvironment.getApplication().getSharedPreferences("wifi_saved", 0).edit()
                .putBoolean("\"Cafe\"", true).putBoolean("\"Office\"", true).commit();
        connect(ConnectivityManager.TYPE_WIFI, "\"Cafe\"", true);
        TextView title = (TextView) window(R.id.wifi_title).findViewById(R.id.wifi_title);
        assertTrue(title.getText().toString().endsWith("devices are connected to this Wi-Fi"));
        assertNull(nextActivity());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull(window(R.id.wifi_title));
        connect(ConnectivityManager.TYPE_WIFI, "\"Cafe\"", true);
        assertNull(window(R.id.wifi_title));

        connect(ConnectivityManager.TYPE_WIFI, "\"Office\"", true);
        window(R.id.wifi_title).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(window(R.id.wifi_title));
        assertEquals(".app.activities.DeviceListActivity", nextActivity());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
    }
}
