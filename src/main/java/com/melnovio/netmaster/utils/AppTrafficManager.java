/*
 * Measures how much network traffic each app used between two moments, and stops the apps the user
 * selects. After initWhitelist, a background task takes a baseline snapshot. The snapshot covers
 * every app outside the whitelist that requests INTERNET and has a positive byte count.
 * computeTraffic later takes a second snapshot and pairs entries by position and name. It reports
 * the apps whose count grew and stores the summed growth in totalDelta. killBackgroundApps turns
 * the checked apps' share of that total into a percentage, makes the latest snapshot the next
 * baseline, and stops those apps on a background task. All state is static and shared between
 * calls.
 */
package com.melnovio.netmaster.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.support.v4.content.ContextCompat;

import com.melnovio.netmaster.stats.EventTracker;
import com.melnovio.netmaster.app.boost.BoostAppInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用流量管理器
 */

public class AppTrafficManager {

    /**
     * Sum of the positive per-app deltas from the last computeTraffic run that finished. It stays
     * 0 until such a run completes, and killBackgroundApps divides by it.
     */
    private static long totalDelta = 0;
    private static boolean whitelistInitialized = false;

    /**
     * Package names that collectInternetApps skips. Filled by initWhitelist.
     */
    private static Set<String> systemWhitelist = new HashSet<>();
    /**
     * Snapshot from the most recent computeTraffic run. Its entries carry the delta values that
     * killBackgroundApps adds up.
     */
    private static List<BoostAppInfo> currentSnapshot;
    /**
     * Baseline that computeTraffic compares against. It is null until the task queued by
     * initWhitelist finishes. killBackgroundApps replaces it with the latest snapshot whenever
     * that snapshot is non-empty.
     */
    private static List<BoostAppInfo> previousSnapshot;

    /**
     * Fills the whitelist with fixed package names plus this app's own package, then queues the
     * baseline snapshot. Because the whitelist is a HashSet, repeated calls add no duplicate
     * entries.
     */
    public static void initWhitelist(Context context) {
        Logger.init();
        if (!whitelistInitialized) {
            //init whitelist
            systemWhitelist.add("com.google.android.gsf");
            systemWhitelist.add("com.google.android.gsf.login");

            systemWhitelist.add("com.android.phone");
            systemWhitelist.add("com.android.email");
            systemWhitelist.add("com.android.systemui");
            systemWhitelist.add("com.android.nfc");
            systemWhitelist.add("com.android.keyguard");
            systemWhitelist.add("com.android.smspush");

            systemWhitelist.add("android.process.media");
            systemWhitelist.add("android.process.acore");
            systemWhitelist.add("android.process.TrafficMonitor");

            systemWhitelist.add("com.google.android.gms");

            systemWhitelist.add("com.svox.pico"); //语音包
            systemWhitelist.add("android.process.mediaUI"); //多媒体存储

            systemWhitelist.add("com.miui.securitycenter");
            systemWhitelist.add("com.miui.whetstone");
            systemWhitelist.add("com.miui.core");

            systemWhitelist.add("com.oppo.launcher");
            systemWhitelist.add("com.oppo.oppogestureservice");
            systemWhitelist.add("com.oppo.vwu");
            systemWhitelist.add("com.oppo.maxxaudio");
            systemWhitelist.add("com.coloros.appmanager");

            systemWhitelist.add("com.sohu.inputmethod.sogouoem");
            systemWhitelist.add(context.getPackageName());

            // Queued once the whitelist is filled, so the baseline already skips its packages.
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // The null check keeps an existing baseline from being overwritten if the task
                    // is queued again.
                    if (previousSnapshot == null) {
                        previousSnapshot = collectInternetApps(context);
                    }
                }
            });
        }
    }

    /**
     * Sorts the given list in place by delta, largest first, and returns the same list. A null
     * list is returned as null. Equal deltas compare as 0. Example: deltas 5, 20, 0 become 20, 5,
     * 0.
     */
    public static List<BoostAppInfo> sortByTraffic(List<BoostAppInfo> appList) {
        if (appList != null) {
            Collections.sort(appList, new Comparator<BoostAppInfo>() {
                public int compare(BoostAppInfo s1, BoostAppInfo s2) {
                    // Comparing the two values directly avoids casting a long difference to int,
                    // which could overflow and flip the sign.
                    if (s1.getDelta() > s2.getDelta())
                        return -1;
                    else if (s1.getDelta() < s2.getDelta())
                        return 1;
                    return 0;
                }
            });
        }
        return appList;
    }

    public static long getTotalDelta() {
        return totalDelta;
    }

    /**
     * Returns the checked apps' share of totalDelta as a whole percent, then stops those apps on a
     * background task. Example: checked deltas 300 and 200 with totalDelta 2000 give 500 * 100 /
     * 2000 = 25. The deltas come from the last computeTraffic call.
     */
    public static int killBackgroundApps(final Context context, final List<BoostAppInfo> apps) {
        long traffic = 0;
        for (int i = 0; i < apps.size(); ++i) {
            BoostAppInfo app = apps.get(i);
            if (app.isChecked()) {
                traffic += app.getDelta();
            }
        }

        int boostPoint;
        // A zero total means no computeTraffic run has recorded growth yet. This branch avoids
        // dividing by zero.
        if (totalDelta == 0) {
            boostPoint = 0;
        } else {
            // Multiplying before dividing keeps integer division from truncating every partial
            // share to 0.
            boostPoint = (int) (traffic * 100 / totalDelta);
        }

        // The next computeTraffic then measures traffic from this point on. An empty or missing
        // snapshot leaves the old baseline in place.
        if (currentSnapshot != null && currentSnapshot.size() > 0) {
            previousSnapshot = currentSnapshot;
        }

        //kill those processes in another thread
        TaskRunner.execute(new Runnable() {
            public void run() {
                // Without the KILL_BACKGROUND_PROCESSES permission nothing is stopped, but the
                // percentage has already been returned to the caller.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.KILL_BACKGROUND_PROCESSES) == PackageManager.PERMISSION_GRANTED) {
                    for (BoostAppInfo app : apps) {
                        if (app.isChecked()) {
                            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                            // killBackgroundProcesses ends only the package's background
                            // processes. forceStopApp then also asks a root shell to force-stop
                            // it.
                            am.killBackgroundProcesses(app.getPackageName());
                            forceStopApp(app.getPackageName());
                        }
                    }
                }
            }
        });

        return boostPoint;
    }

    /**
     * Works on a background task and hands the callback the apps whose byte count grew since the
     * baseline. The callback may run on that task's thread. The list is empty if no baseline
     * exists yet or if the number of apps changed between snapshots.
     */
    public static void computeTraffic(final Context context, final TrafficCallback callback) {
        Logger.init();
        TaskRunner.execute(new Runnable() {
            public void run() {
                List<BoostAppInfo> deltaLists = new ArrayList<BoostAppInfo>();
                if (previousSnapshot == null) {
                    callback.onResult(deltaLists);
                    return;
                }

                currentSnapshot = collectInternetApps(context);
                // Entries are paired by index, so a different count means the lists no longer line
                // up. In that case no deltas are computed and totalDelta keeps its previous value.
                if (currentSnapshot.size() != previousSnapshot.size()) {
                    callback.onResult(deltaLists);
                    return;
                }

                long total = 0;
                for (int i = 0; i < currentSnapshot.size(); ++i) {
                    // A pair whose names differ at the same position is skipped without setting a
                    // delta.
                    if (currentSnapshot.get(i).getName().equals(previousSnapshot.get(i).getName())) {
                        // Example: 1,500,000 bytes now and 1,200,000 in the baseline give a delta
                        // of 300,000. A zero or negative delta is stored on the entry but is
                        // neither listed nor added to the total.
                        long delta = currentSnapshot.get(i).getBytes() - previousSnapshot.get(i).getBytes();
                        currentSnapshot.get(i).setDelta(delta);
                        if (delta > 0) {
                            deltaLists.add(currentSnapshot.get(i));
                            total += delta;
                        }
                    }
                }

                // Assigned once after the loop, so the field never holds a partial sum.
                totalDelta = total;
                callback.onResult(deltaLists);
            }
        });
    }

    /**
     * Receives the list built by computeTraffic. The list may be empty and is not sorted.
     */
    public interface TrafficCallback {
        void onResult(List<BoostAppInfo> deltaLists);
    }

    /**
     * Opens a su shell, writes the force-stop command followed by exit, and waits for the shell to
     * end. I/O and interrupt failures are printed. A NullPointerException is also logged as a
     * forceStop event. The finally block closes the stream and destroys the process in every case.
     */
    private static void forceStopApp(String pkgName) {
        String cmd = "am force-stop " + pkgName;

        Process process = null;
        DataOutputStream dos = null;
        try {
            process = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(process.getOutputStream());
            dos.write(cmd.getBytes());
            dos.writeBytes("\n");
            // Writing exit ends the shell, so waitFor can return instead of waiting on an open
            // session.
            dos.writeBytes("exit\n");
            dos.flush();
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            EventTracker.getInstance().logEvent("forceStop", null);
            e.printStackTrace();
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
    }


    /**
     * Builds one snapshot. A package is kept if it is not whitelisted, requests INTERNET, has a
     * uid at or above FIRST_APPLICATION_UID, and has a positive sum of received and sent bytes
     * from TrafficStats. Entries follow the order of the installed-package list, which the index
     * pairing in computeTraffic relies on.
     */
    private static List<BoostAppInfo> collectInternetApps(Context context) {
        Logger.init();
        List<BoostAppInfo> apps = new ArrayList<BoostAppInfo>();

        PackageManager packageManager = context.getPackageManager();
        // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
        List<PackageInfo> packageInfos = PackageQuery.getInstalledPackages(context, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_PERMISSIONS);
        for (PackageInfo packageInfo : packageInfos) {
            if (systemWhitelist.contains(packageInfo.applicationInfo.packageName)) {
                continue;
            }

            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions == null || requestedPermissions.length <= 0) {
                continue;
            }

            for (String requestedPermission : requestedPermissions) {
                if (Manifest.permission.INTERNET.equals(requestedPermission)) {
                    int uid = packageInfo.applicationInfo.uid;
                    // System uids below the first application uid are dropped. The break leaves
                    // the permission loop, because the package has already been decided.
                    if (uid < android.os.Process.FIRST_APPLICATION_UID) {
                        break;
                    }

                    long rxBytes = TrafficStats.getUidRxBytes(uid);
                    long txBytes = TrafficStats.getUidTxBytes(uid);

                    long bytes = rxBytes + txBytes;
                    // TrafficStats reports UNSUPPORTED (-1) when it has no count for a uid. Such a
                    // sum is not positive, so the app stays out of the snapshot.
                    if (bytes > 0) {
                        String label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                        Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                        BoostAppInfo app = new BoostAppInfo(label, bytes, icon, packageInfo.applicationInfo.packageName);
                        apps.add(app);
                    }
                    // One INTERNET match is enough, so the remaining permissions are not scanned.
                    break;
                }
            }
        }
        return apps;
    }
}
