package com.melnovio.netmaster;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.melnovio.netmaster.app.activities.UnlockNetWorkCheckActivity;
import com.melnovio.netmaster.app.notify.FloatingSpeedWindow;
import com.melnovio.netmaster.app.notify.WifiNotifierTest;
import com.melnovio.netmaster.startUp.StartUpService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowShortcutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import local.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start(18765);
    }

    private static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startChainRunsAndJoinsThePrompts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        assertEquals(2, shortcuts.getPinnedShortcuts().size());
        List<String> services = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) services.add(i.getComponent().getClassName());
        assertEquals(Arrays.asList(Service2.class.getName(), StartUpService.class.getName()), services);

        // The next start of the process sends its analytics again but leaves the shortcuts be.
        ShadowShortcutManager.reset();
        int sent = FlurryAgent.getEvents().size();
        app.onCreate();
        assertEquals(0, shortcuts.getPinnedShortcuts().size());
        assertEquals(Arrays.asList("start", "init"), FlurryAgent.getEvents().subList(sent, sent + 2));

        // StartUpService's connectivity receiver reaches the floating window and the Wi-Fi prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FloatingSpeedWindow.getInstance().show();
        ImageView icon = (ImageView) WifiNotifierTest.window(R.id.icon).findViewById(R.id.icon);
        assertEquals(R.drawable.wfsdk_speed_data, iconOf(icon));
        Robolectric.buildService(StartUpService.class).create();
        WifiNotifierTest.awaitFlag("switch-wifi");
        WifiNotifierTest.connect(ConnectivityManager.TYPE_MOBILE, null, true);
        WifiNotifierTest.connect(ConnectivityManager.TYPE_WIFI, "\"Home\"", true);
        assertEquals(R.drawable.wfsdk_speed, iconOf(icon));
        assertEquals(UnlockNetWorkCheckActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        FloatingSpeedWindow.getInstance().hide();
    }
}
