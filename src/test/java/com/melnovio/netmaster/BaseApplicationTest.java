/*
 * Robolectric test of the app's startup chain. It reads started services, pinned shortcuts and
 * EventTracker log lines after each onCreate. It checks a second start in the main process and a
 * start in the process2 process. It then creates StartUpService and checks which notification
 * services start. Last, it drives connectivity changes and checks the floating window icon and the
 * next activity.
 */
package com.melnovio.netmaster;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ShortcutManager;
import android.os.Process;
import android.widget.ImageView;

import com.melnovio.netmaster.app.notify.FloatingSpeedWindow;
import com.melnovio.netmaster.startUp.StartUpService;
import com.melnovio.netmaster.utils.CommonHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowShortcutManager;

import java.util.Collections;
import java.util.List;

import local.LocalServer;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static com.melnovio.netmaster.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts before the application is created, so hosts served on port 18765 answer from the
        // app's first start.
        LocalServer.start(18765);
    }

    @Test
    public void startChainRunsAndJoinsThePrompts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // The first start pins two shortcuts.
        assertEquals(2, shortcuts.getPinnedShortcuts().size());
        // Services are checked in start order: Service2 first, then StartUpService.
        assertEquals(".Service2", shadowOf(app).getNextStartedService().getComponent().getShortClassName());
        assertEquals(".startUp.StartUpService", shadowOf(app).getNextStartedService().getComponent().getShortClassName());

        // The next start of the process sends its analytics again but leaves the shortcuts be.
        ShadowShortcutManager.reset();
        // Counts the EventTracker lines already logged, so the new ones can be found by index.
        int sent = ShadowLog.getLogsForTag("EventTracker").size();
        app.onCreate();
        // Zero after the reset shows that this start did not pin the shortcuts again.
        assertEquals(0, shortcuts.getPinnedShortcuts().size());
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("EventTracker");
        // The first two new lines, in order, start with "start " and "init ".
        assertTrue(events.get(sent).msg.startsWith("start ") && events.get(sent + 1).msg.startsWith("init "));
        // The daemon's second process leaves the setup to the main one.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":process2", Process.myPid(), null)));
        // Mark the current size; this process is now named with the :process2 suffix.
        sent = events.size();
        app.onCreate();
        // No new EventTracker lines, so this onCreate did no setup.
        assertEquals(sent, ShadowLog.getLogsForTag("EventTracker").size());

        // StartUpService starts the notification services whose settings are on; its connectivity receiver
        // reaches the floating window and the Wi-Fi prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FloatingSpeedWindow.getInstance().show();
        // The window helper comes from TestHelper; the icon is looked up inside it.
        ImageView icon = (ImageView) window(R.id.icon).findViewById(R.id.icon);
        // Before any Wi-Fi connection, the icon uses the speed_data drawable.
        assertEquals(R.drawable.wfsdk_speed_data, shadowOf(icon.getDrawable()).getCreatedFromResId());
        CommonHelper.setShowFreeApNotification(false);
        // Cleared so the next checks see only the services StartUpService starts.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(StartUpService.class).create();
        assertEquals(".app.service.WifiNotificationService", shadowOf(app).getNextStartedService().getComponent().getShortClassName());
        assertEquals(".app.service.DataReportNotificationService", shadowOf(app).getNextStartedService().getComponent().getShortClassName());
        // Nothing else was started, so the free AP notification, turned off above, did not start a
        // service.
        assertNull(shadowOf(app).getNextStartedService());
        // The flag and connect helpers come from TestHelper.
        awaitFlag("switch-wifi");
        connect(TYPE_MOBILE, null, true);
        connect(TYPE_WIFI, "\"Home\"", true);
        // After the Wi-Fi connection, the icon changes to the plain speed drawable.
        assertEquals(R.drawable.wfsdk_speed, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(".app.activities.UnlockNetWorkCheckActivity", nextActivity());
        // Hides the shared window again at the end.
        FloatingSpeedWindow.getInstance().hide();
    }
}
