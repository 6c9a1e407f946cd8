/*
 * Application class for a multi-process app. attachBaseContext builds a two-process daemon
 * configuration and hands the base context to a DaemonClient before anything else runs. onCreate
 * then finds the current process name and runs the analytics, SDK and feature setup only when that
 * name contains neither "process1" nor "process2". Every process, including the daemon ones, then
 * starts StartUpService. Shortcut creation is guarded by SharedPreferences flags so each shortcut
 * is made at most once.
 */
package com.melnovio.netmaster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerLib;
import com.baidu.crabsdk.CrabSDK;
import com.flurry.android.FlurryAgent;
import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.melnovio.netmaster.app.config.RemoteConfig;
import com.melnovio.netmaster.app.notify.WifiNotifier;
import com.melnovio.netmaster.app.notify.FloatingSpeedWindow;
import com.melnovio.netmaster.startUp.StartUpService;
import com.melnovio.netmaster.stats.EventTracker;
import com.melnovio.netmaster.utils.AppTrafficManager;
import com.melnovio.netmaster.utils.CommonHelper;
import com.melnovio.netmaster.utils.DeviceUtils;
import com.melnovio.netmaster.utils.LocationTracker;
import com.melnovio.netmaster.utils.ShortcutUtils;
import com.melnovio.speedwifilibrary.api.DeviceInfoProvider;
import com.melnovio.speedwifilibrary.api.EventReporter;
import com.melnovio.speedwifilibrary.api.SpeedWiFiManager;
import com.wemob.ads.Sdk;

import java.util.HashMap;
import java.util.Map;

public class BaseApplication extends MultiDexApplication {
    private DaemonClient daemonClient;

    /**
     * Matches this process's pid against the running app processes and returns null when no entry
     * matches; onCreate then skips all feature setup but still starts StartUpService.
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager
                .getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }

        return processName;
    }

    private void createShortcuts() {
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Each flag is written only after its create call, in a preferences file named after the
        // package; clearing app data therefore makes both shortcuts be created again.
        if (!sp.getBoolean("short_cut", false)) {
            ShortcutUtils.createShortcut(this);
            sp.edit().putBoolean("short_cut", true).apply();
        }
        if (!sp.getBoolean("boost_short_cut", false)) {
            ShortcutUtils.createBoostShortcut(this);
            sp.edit().putBoolean("boost_short_cut", true).apply();
        }
    }

    /**
     * Gives each of the two process names the service and receiver classes the DaemonClient uses
     * for that process; the "process1"/"process2" checks in onCreate rely on these names.
     */
    private DaemonConfigurations buildDaemonConfig() {
        DaemonConfigurations.DaemonConfiguration processOneConfig = new DaemonConfigurations.DaemonConfiguration(
                "com.marswin89.marsdaemon.demo:process1", StartUpService.class.getCanonicalName(),
                Receiver1.class.getCanonicalName()
        );
        DaemonConfigurations.DaemonConfiguration processTwoConfig = new DaemonConfigurations.DaemonConfiguration(
                "com.marswin89.marsdaemon.demo:process2",
                Service2.class.getCanonicalName(), Receiver2.class.getCanonicalName()
        );
        DaemonConfigurations.DaemonListener callback = new DaemonCallback();
        return new DaemonConfigurations(processOneConfig, processTwoConfig, callback);
    }

    /**
     * Every listener method is empty, so daemon events change nothing in the app.
     */
    class DaemonCallback implements DaemonConfigurations.DaemonListener {
        @Override
        public void onWatchDaemonDaed() {

        }

        @Override
        public void onPersistentStart(Context context) {

        }

        @Override
        public void onDaemonAssistantStart(Context context) {

        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The client is built and given the base context right after super.attachBaseContext,
        // before onCreate, so it runs in every process of the app.
        daemonClient = new DaemonClient(buildDaemonConfig());
        daemonClient.onAttachBaseContext(base);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        String process = getCurrentProcessName(getApplicationContext());
        if (process != null) {
            // The daemon processes skip the SDK and feature initialisation.
            if (!process.contains("process1") && !process.contains("process2")) {

                // The tracker gets its channel and version before start(); onInitFinished() is
                // called further down, only after the other SDKs are set up.
                EventTracker.getInstance().init(this, R.xml.global_tracker);
                EventTracker.getInstance().setChannel("11017_6001_001");
                EventTracker.getInstance().setVersion("2.0.0");
                EventTracker.getInstance().start();
                // CommonHelper is initialised first because the DeviceInfoProvider below reads its
                // device id and device info on demand.
                CommonHelper.init(this, "11017_6001_001");


                String flurryId = "YOUR_FLURRY_API_KEY";
                // Flurry is built only for a non-empty key; the EventReporter below sends
                // SpeedWiFiManager events through FlurryAgent.logEvent.
                if (!flurryId.isEmpty()) new FlurryAgent.Builder()
                        .withLogEnabled(true)
                        .build(this, flurryId);


                // If init returns false the process exits at once, so the shortcuts, ad SDKs,
                // notifier, remote config and StartUpService never start in that run.
                if (!SpeedWiFiManager.init(this, new DeviceInfoProvider() {
                    @Override
                    public String getDeviceId() {
                        return CommonHelper.getDeviceId();
                    }

                    @Override
                    public Location getLocation() {
                        return LocationTracker.getInstance().getLastLocation();
                    }

                    @Override
                    public String getDeviceInfo() {
                        return CommonHelper.getDeviceInfo();
                    }

                    @Override
                    public String getChannel() {
                        return "11017_6001_001";
                    }
                }, new EventReporter() {
                    @Override
                    public void onEvent(String category, String action) {
                        // Each event becomes a one-entry map keyed by category and logged under
                        // the fixed name "SpeedWiFiManager"; for example ("scan", "start") logs
                        // {scan=start}.
                        Map<String, String> map = new HashMap<>();
                        map.put(category, action);
                        FlurryAgent.logEvent("SpeedWiFiManager", map);
                    }
                })) {
                    System.exit(0);
                }


                createShortcuts();
                // The device id and name are passed on only above KitKat, and each only when
                // DeviceUtils did not return the string "NONE".
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    String devid = DeviceUtils.getDeviceId(this);
                    String devname = DeviceUtils.getDeviceName(this);
                    if (!devid.equals("NONE")) {
                        AppsFlyerLib.getInstance().b(devid);
                    }
                    if (!"NONE".equals(devname)) {
                        AppsFlyerLib.getInstance().c(devname);
                    }
                }
                AppsFlyerLib.getInstance().b(getApplicationContext(), "12345654321");
                AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");

                CrabSDK.init(this, "YOUR_CRAB_APP_KEY");

                Sdk.instance().setAppKey("YOUR_WEMOB_APP_KEY");
                Sdk.instance().setChannelId("11017_6001_001");
                Sdk.instance().init(this);
                // Signalled last among the SDK steps, after every library above has been
                // initialised.
                EventTracker.getInstance().onInitFinished();
                AppTrafficManager.initWhitelist(this);


                FloatingSpeedWindow.getInstance().init(this);
                WifiNotifier.getInstance().init(this);

                RemoteConfig.getInstance().init(this);
            }
        }
        // Runs in every process, including the daemon processes and the case where no process name
        // was found.
        startService(new Intent(this, StartUpService.class));

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


}
