/*
 * Checks what a Wi-Fi connection triggers once the start-up service is running and the switch-wifi
 * flag has arrived. A network not found in the wifi_saved preferences opens the network-check
 * screen. A saved network instead gets a device-count overlay, which hides itself after 8 seconds,
 * shows at most once a day per network, and opens the device list when tapped.
 */
package com.melnovio.netmaster.app.notify;

import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.startUp.StartUpService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import local.LocalServer;

import static com.melnovio.netmaster.TestHelper.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WifiNotifierTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start(18765);
    }

    @Test
    public void wifiConnectionPromptsByFlagOnceADayPerNetwork() throws Exception {
        Robolectric.buildService(StartUpService.class).create();
        awaitFlag("switch-wifi");
        connect(ConnectivityManager.TYPE_MOBILE, null, true); // the state delivered on registering
        connect(ConnectivityManager.TYPE_WIFI, "\"Home\"", true);
        // Home is not among the saved networks, so it gets the check screen and no overlay.
        assertEquals(".app.activities.UnlockNetWorkCheckActivity", nextActivity());
        assertNull(window(R.id.wifi_title));

        // Networks a finished check recorded get the device-count overlay instead, once a day.
        RuntimeEnvironment.getApplication().getSharedPreferences("wifi_saved", 0).edit()
                .putBoolean("\"Cafe\"", true).putBoolean("\"Office\"", true).putBoolean("\"Work\"", true).commit();
        // Cafe is saved, so it shows the overlay and starts no screen.
        connect(ConnectivityManager.TYPE_WIFI, "\"Cafe\"", true);
        TextView title = (TextView) window(R.id.wifi_title).findViewById(R.id.wifi_title);
        assertTrue(title.getText().toString().endsWith("devices are connected to this Wi-Fi"));
        assertNull(nextActivity());
        connect(ConnectivityManager.TYPE_WIFI, "\"Work\"", true); // within the 8 s: the overlay stays up
        assertNotNull(window(R.id.wifi_title));
        // After 8 seconds the overlay removes itself.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull(window(R.id.wifi_title));
        // Cafe has already had its overlay today, so nothing shows.
        connect(ConnectivityManager.TYPE_WIFI, "\"Cafe\"", true);
        assertNull(window(R.id.wifi_title));

        connect(ConnectivityManager.TYPE_WIFI, "\"Office\"", true);
        // An ACTION_UP on the overlay counts as a tap: it closes the overlay and opens the device
        // list.
        window(R.id.wifi_title).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertNull(window(R.id.wifi_title));
        assertEquals(".app.activities.DeviceListActivity", nextActivity());
        // Lets any delayed work posted by the overlays run before the test ends.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
    }
}
